/*
 * Stand-in for the app's cloud backup server, which can't be had: a small HTTP server on this
 * machine that keeps accounts, devices and backed-up files in memory and answers what the app
 * calls, in the forms its parsers take apart.
 * - SOAP 1.1 at Services/NewServicesGCloud.asmx: AddAccount, AuthenticateAccount(Social),
 *   GetAccountInfoXML, (Amazon)UpgradeUserAccount, GetFilesList, GetImagesFolderList,
 *   GenerateExpiryDownloadLinks, DeleteFile. Calls are signed with the HMAC-SHA1 of "user\nts" keyed
 *   with the Base64 SHA-256 of the password, as the app signs them.
 * - Services/NewServicePage.ashx: chunked uploads, answered in headers.
 * - Services/Download/<token>/<path>: short-lived download links, with Range.
 * Run it with: mvn -B test-compile, then java -cp target/test-classes cloudserver.CloudServer [port]
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class CloudServer {

    static final long FREE_CAPACITY = 1L << 30, LINK_LIFETIME = 60 * 60 * 1000;

    private static final java.util.concurrent.atomic.AtomicLong DEVICE_IDS = new java.util.concurrent.atomic.AtomicLong(1000);

    static class Device {
        String id = String.valueOf(DEVICE_IDS.incrementAndGet()), imei = "", sn = "", model = "", maker = "", androidVersion = "";
        int flags;
        long created = System.currentTimeMillis();
        final Map<String, Stored> files = new TreeMap<>();

        long used() {
            return files.values().stream().mapToLong(f -> f.data.length).sum();
        }
    }

    static class Stored {
        byte[] data;
        long modified;
        String uploadId;
    }

    static class Upload {
        Device device;
        String path;
        long size, modified;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    static class Account {
        int id;
        String guid = UUID.randomUUID().toString(), email = "", name = "", passwordHash = "", socialId = "", socialMethod = "0";
        String productId = "", purchaseToken = "";
        long capacity = FREE_CAPACITY, expires;
        int subFreq;
        final List<Device> devices = new ArrayList<>();

        long used() {
            return devices.stream().mapToLong(Device::used).sum();
        }

        boolean expired() {
            return expires != 0 && expires < System.currentTimeMillis();
        }
    }

    private final HttpServer http;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Object[]> links = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).port();
        System.out.println("Cloud server stand-in on http://localhost:" + port + "/");
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/Services/NewServicesGCloud.asmx", exchange -> handle(exchange, this::soap));
        http.createContext("/Services/NewServicePage.ashx", exchange -> handle(exchange, this::upload));
        http.createContext("/Services/Download/", exchange -> handle(exchange, this::download));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * An account made elsewhere (on the maker's website, with a plan bought there), for a start
     * with an account; its first device has no id the app knows until it signs in.
     */
    public synchronized void addAccount(String email, String password, long capacity) throws Exception {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.email = email;
        account.passwordHash = Base64.getEncoder().encodeToString(
                java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        account.capacity = capacity;
        account.devices.add(new Device());
        accounts.add(account);
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            synchronized (this) {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- SOAP ----

    private void soap(HttpExchange exchange) throws Exception {
        Element body = first(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(exchange.getRequestBody()).getDocumentElement());
        Element call = first(body);
        Map<String, List<String>> p = new LinkedHashMap<>();
        for (Element param = first(call); param != null; param = next(param)) {
            List<String> values = new ArrayList<>();
            for (Element item = first(param); item != null; item = next(item))
                values.add(item.getTextContent());
            if (first(param) == null)
                values.add(param.getTextContent());
            p.put(param.getLocalName(), values);
        }
        String method = call.getLocalName();
        Object[] result;
        switch (method) {
            case "AddAccount": result = addAccount(p); break;
            case "AuthenticateAccount": result = authenticate(p, byEmail(one(p, "email")), one(p, "email")); break;
            case "AuthenticateAccountSocial": result = authenticate(p, bySocialId(one(p, "socialId")), one(p, "socialId")); break;
            case "GetAccountInfoXML": result = accountInfo(p); break;
            case "UpgradeUserAccount":
            case "AmazonUpgradeUserAccount": result = upgrade(p); break;
            case "GetFilesList": result = listFiles(p, ""); break;
            case "GetImagesFolderList": result = listFiles(p, "1/50/"); break;
            case "GenerateExpiryDownloadLinks": result = downloadLinks(p, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"); break;
            case "DeleteFile": result = deleteFiles(p); break;
            default:
                send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + escape("Unknown method " + method) + "</faultstring></soap:Fault>"));
                return;
        }
        StringBuilder xml = new StringBuilder("<").append(method).append("Response xmlns=\"").append(escape(call.getNamespaceURI()))
                .append("\"><").append(method).append("Result>");
        for (int i = 0; i < result.length; i += 2) {
            xml.append('<').append(result[i]).append('>');
            if (result[i + 1] instanceof List)
                for (Object item : (List<?>) result[i + 1])
                    xml.append("<string>").append(escape(item.toString())).append("</string>");
            else
                xml.append(escape(String.valueOf(result[i + 1])));
            xml.append("</").append(result[i]).append('>');
        }
        xml.append("</").append(method).append("Result></").append(method).append("Response>");
        send(exchange, 200, "text/xml; charset=utf-8", envelope(xml.toString()));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static Object[] code(int code, String message) {
        return new Object[]{"ErrorCode", code, "ErrorMessage", message};
    }

    private static Object[] withResult(int code, String result) {
        return new Object[]{"ErrorCode", code, "ErrorMessage", "", "Result", result};
    }

    private Object[] addAccount(Map<String, List<String>> p) {
        String email = one(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return code(2, "Invalid email");
        if (byEmail(email) != null || (!one(p, "socialId").isEmpty() && bySocialId(one(p, "socialId")) != null))
            return withResult(4, "<Account><Email>" + escape(email) + "</Email></Account>");
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.email = email;
        account.name = one(p, "name");
        account.passwordHash = one(p, "password");
        account.socialId = one(p, "socialId");
        account.socialMethod = one(p, "socialMethod").isEmpty() ? "0" : one(p, "socialMethod");
        Device device = new Device();
        device.imei = one(p, "imei");
        device.sn = one(p, "sn");
        device.model = one(p, "modelNo");
        device.maker = one(p, "manufacturer");
        device.androidVersion = one(p, "androidVersion");
        device.flags = Boolean.parseBoolean(one(p, "isTablet")) ? 4 : 0;
        account.devices.add(device);
        accounts.add(account);
        return withResult(0, accountXml(account));
    }

    /** Checks the signed password of an account found by email or social id. */
    private Object[] authenticate(Map<String, List<String>> p, Account account, String user) {
        if (account == null)
            return code(1014, "No such account");
        if (!signed(user, account, p))
            return code(1015, "Wrong password");
        return withResult(0, accountXml(account));
    }

    private Object[] accountInfo(Map<String, List<String>> p) {
        Account account = byGuid(p);
        return account == null ? code(1007, "Not authorized") : withResult(0, accountXml(account));
    }

    private Object[] upgrade(Map<String, List<String>> p) {
        Account account = byGuid(p);
        if (account == null)
            return code(1007, "Not authorized");
        String token = one(p, "purchaseToken");
        for (Account other : accounts)
            if (other != account && !token.isEmpty() && token.equals(other.purchaseToken))
                return code(1041, "Purchase token used by another account");
        Matcher plan = Pattern.compile("\\.(\\d+)gb\\.(monthly|yearly)\\.").matcher(one(p, "productID"));
        if (!plan.find())
            return code(1006, "Unknown product");
        account.capacity = Long.parseLong(plan.group(1)) << 30;
        account.productId = one(p, "productID");
        account.purchaseToken = token;
        account.subFreq = plan.group(2).equals("monthly") ? 1 : 12;
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(one(p, "transactionDate")));
        end.add(java.util.Calendar.MONTH, account.subFreq);
        account.expires = "1".equals(one(p, "type")) ? end.getTimeInMillis() : 0;
        return withResult(0, accountXml(account));
    }

    private Object[] listFiles(Map<String, List<String>> p, String under) {
        Account account = byGuid(p);
        Device device = account == null ? null : device(account, one(p, "deviceID"));
        if (device == null)
            return code(1007, "Not authorized");
        String prefix = under + one(p, "filePath").replaceFirst("^\\*$", "");
        StringBuilder xml = new StringBuilder("<ListOfItems>");
        for (Map.Entry<String, Stored> file : device.files.entrySet())
            if (file.getKey().startsWith(prefix))
                xml.append("<Item Name=\"").append(escape(file.getKey().substring(file.getKey().lastIndexOf('/') + 1)))
                        .append("\" Path=\"").append(escape(file.getKey())).append("\" Size=\"").append(file.getValue().data.length)
                        .append("\" ModificationDate=\"").append(file.getValue().modified).append("\" IsFolder=\"false\" />");
        return new Object[]{"ErrorCode", 0, "Result", xml.append("<NextMarker></NextMarker></ListOfItems>").toString()};
    }

    private Object[] downloadLinks(Map<String, List<String>> p, String base) throws Exception {
        Account account = byGuid(p);
        if (account == null)
            return code(1007, "Not authorized");
        if (account.expired())
            return code(1020, "Account expired");
        List<String> found = new ArrayList<>();
        for (String key : p.getOrDefault("keys", List.of())) {
            Device device = device(account, key.substring(0, key.indexOf('|')));
            String path = path(key.substring(key.indexOf('|') + 1));
            if (device == null || !device.files.containsKey(path))
                continue;
            String token = UUID.randomUUID().toString();
            long expires = System.currentTimeMillis() + LINK_LIFETIME;
            links.put(token, new Object[]{device, path, expires});
            StringBuilder link = new StringBuilder(base).append("Services/Download/").append(token);
            for (String segment : path.split("/"))
                link.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            found.add(link.append("?expires=").append(expires).toString());
        }
        return found.isEmpty() ? code(1036, "Not backed up") : new Object[]{"ErrorCode", 0, "Links", found};
    }

    private Object[] deleteFiles(Map<String, List<String>> p) {
        Account account = byGuid(p);
        Device self = account == null ? null : device(account, one(p, "authDeviceID"));
        if (self == null)
            return code(1007, "Not authorized");
        if (account.expired())
            return code(1020, "Account expired");
        StringBuilder xml = new StringBuilder("<Files>");
        for (String key : p.getOrDefault("filePath", List.of())) {
            Device device = device(account, key.substring(0, key.indexOf('|')));
            boolean removed = device != null && device.files.remove(path(key.substring(key.indexOf('|') + 1))) != null;
            xml.append("<File>").append(removed ? 0 : 1036).append("</File>");
        }
        return new Object[]{"ErrorCode", 0, "ErrorMessage", "", "Result", xml.append("</Files>").toString(),
                "UserUsedSpace", account.used(), "UserFilesCount", account.devices.stream().mapToInt(d -> d.files.size()).sum(),
                "DeviceUsedSpace", self.used(), "DeviceFilesCount", self.files.size()};
    }

    private String accountXml(Account a) {
        StringBuilder xml = new StringBuilder("<Account><UserID>").append(a.id).append("</UserID><Guid>").append(a.guid)
                .append("</Guid><Name>").append(escape(a.name)).append("</Name><Email>").append(escape(a.email))
                .append("</Email><Country></Country><TotalCapacity>").append(a.capacity).append("</TotalCapacity><Capacity>")
                .append(a.capacity).append("</Capacity><SubFreq>").append(a.subFreq).append("</SubFreq><ProductID>")
                .append(escape(a.productId)).append("</ProductID><PurchaseToken>").append(escape(a.purchaseToken))
                .append("</PurchaseToken><SocialId>").append(escape(a.socialId)).append("</SocialId><SocialMethod>")
                .append(a.socialMethod).append("</SocialMethod><Devices>");
        for (Device d : a.devices)
            xml.append("<Device><Status>0</Status><DeviceID>").append(d.id).append("</DeviceID><Flags>").append(d.flags)
                    .append("</Flags><AndroidVersion>").append(escape(d.androidVersion)).append("</AndroidVersion><IMEI>")
                    .append(escape(d.imei)).append("</IMEI><SN>").append(escape(d.sn)).append("</SN><ModelNo>").append(escape(d.model))
                    .append("</ModelNo><Manufacturer>").append(escape(d.maker)).append("</Manufacturer><CreateDate>").append(d.created)
                    .append("</CreateDate><LastActionDT></LastActionDT><DeviceUsedSpace>").append(d.used())
                    .append("</DeviceUsedSpace><DisplayName>").append(escape(d.model)).append("</DisplayName></Device>");
        return xml.append("</Devices></Account>").toString();
    }

    // ---- uploads and downloads ----

    private void upload(HttpExchange exchange) throws Exception {
        Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> h.put(name, values.get(0)));
        byte[] chunk = exchange.getRequestBody().readAllBytes();
        Account account = null;
        for (Account a : accounts)
            if (a.guid.equals(h.get("Guid")) && signed(a.guid, a, h.get("TimeStamp"), h.get("Password")))
                account = a;
        Device device = account == null ? null : device(account, h.get("DeviceID"));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("errorCode", "0");
        if (device == null) {
            answer.put("errorCode", "1007");
        } else if (account.expired()) {
            answer.put("errorCode", "1020");
        } else {
            String path = path(h.get("FileName"));
            long size = Long.parseLong(h.get("FileSize")), offset = Long.parseLong(h.get("ChunkOffset"));
            Stored stored = device.files.get(path);
            Upload upload = uploads.get(h.getOrDefault("UploadID", ""));
            if (offset == 0 && stored != null && stored.data.length == size) {
                // already backed up whole: nothing more to send
                answer.put("UploadID", stored.uploadId);
                answer.put("isLast", "True");
            } else if (offset == 0 && account.used() + size > account.capacity) {
                answer.put("errorCode", "1004");
            } else if (chunk.length != Long.parseLong(h.get("ChunkSize"))) {
                answer.put("errorCode", "1018");
            } else if (offset != 0 && (upload == null || upload.device != device || !upload.path.equals(path))) {
                answer.put("errorCode", "1022");
                answer.put("correctOffset", "0");
            } else if (offset != 0 && offset != upload.received.size()) {
                answer.put("errorCode", "1001");
                answer.put("correctOffset", String.valueOf(upload.received.size()));
            } else {
                String id = offset == 0 ? UUID.randomUUID().toString() : h.get("UploadID");
                if (offset == 0) {
                    upload = new Upload();
                    upload.device = device;
                    upload.path = path;
                    upload.size = size;
                    upload.modified = Long.parseLong(h.getOrDefault("ModificationDate", "0"));
                    uploads.put(id, upload);
                }
                upload.received.write(chunk);
                boolean last = upload.received.size() >= upload.size;
                if (last) {
                    Stored file = new Stored();
                    file.data = upload.received.toByteArray();
                    file.modified = upload.modified;
                    file.uploadId = id;
                    device.files.put(path, file);
                    uploads.remove(id);
                }
                answer.put("UploadID", id);
                answer.put("isLast", last ? "True" : "False");
            }
            answer.put("UserUsedSpace", String.valueOf(account.used()));
            answer.put("DeviceUsedSpace", String.valueOf(device.used()));
            answer.put("DeviceFilesCount", String.valueOf(device.files.size()));
        }
        answer.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        send(exchange, 200, "text/plain", "");
    }

    private void download(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getPath().substring("/Services/Download/".length()).split("/")[0];
        Object[] link = links.get(token);
        if (link == null || (long) link[2] < System.currentTimeMillis()) {
            exchange.sendResponseHeaders(link == null ? 404 : 403, -1);
            return;
        }
        Stored file = ((Device) link[0]).files.get((String) link[1]);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.data.length - 1) + "/" + file.data.length);
        exchange.sendResponseHeaders(range == null ? 200 : 206, file.data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.data, from, file.data.length - from);
        }
    }

    // ---- helpers ----

    private Account byEmail(String email) {
        for (Account a : accounts)
            if (a.email.equalsIgnoreCase(email.trim()))
                return a;
        return null;
    }

    private Account bySocialId(String socialId) {
        for (Account a : accounts)
            if (!socialId.isEmpty() && socialId.equals(a.socialId))
                return a;
        return null;
    }

    /** The account of the call's guid, when its password is signed with the account's password. */
    private Account byGuid(Map<String, List<String>> p) {
        for (Account a : accounts)
            if (a.guid.equals(one(p, "guid")) && signed(a.guid, a, p))
                return a;
        return null;
    }

    private static Device device(Account account, String id) {
        for (Device d : account.devices)
            if (d.id.equals(id))
                return d;
        return null;
    }

    private static boolean signed(String user, Account account, Map<String, List<String>> p) {
        return signed(user, account, one(p, "timeStamp"), one(p, "password"));
    }

    private static boolean signed(String user, Account account, String timeStamp, String signature) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(account.passwordHash.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal((user + "\n" + timeStamp).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** A file's key on the server: its decoded path without a leading slash. */
    private static String path(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).replaceFirst("^/", "");
    }

    private static String one(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    private static Element next(Element element) {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
    }
}
