/*
 * Groups the enum types the app uses for statuses, error codes, plans and file categories. Most
 * are plain constant lists. Two carry lookup helpers that turn stored numbers back into constants
 * by ordinal: DeviceStatus falls back to Deleted on an unknown number, and FolderQueryType indexes
 * a cached array. Because of this, the declaration order of those two enums is effectively their
 * stored format.
 */
package com.obrono.gallery.Utility;

public class Enumeration {
    public enum PendingFilesType {
        Files, VideoThumbs
    }

    public enum RestoreStatus {
        NoRestore, RestoreDone, RestoreCorrupted
    }

    public enum UserStatus {
        NotLogedIn, Trial, Purchased
    }

    public enum Filters {
        Contacts, SMS, CallLog, Calendars, Photos, Music, Documents, Video, BookMark, Settings, NotSet, AllSet, Albums
    }

    public enum broadcastStatus {
        NotSet, UploadingFile, UploadInit, UploadStart, UploadStop, UploadSuccess, UploadNetworkError, RestoringFile, RestoreStart, RestoreInit, RestoreStop, RestoreSuccess, RestoreFailed, RestoreNetworkError, DeletingFiles, DeleteNetworkError, DeleteFailed, DeleteSuccess, NeedsSubscribe, AccountExpired, QuotaExceeded
    }

    public enum Plans {
        FiveGB, TwentyGB, FiftyGB, HundredGB
    }

    public enum MenuListItems {
        AddCloudBackup, AddStorage, Settings;
    }

    public enum RequestProductType {
        NotSet, Subscription, Managed
    }

    public enum PurchaseRequestStatus {
        Add, Remove, Equal
    }

    public enum PurchaseType {
        Plan, Other
    }

    public enum LogInUsing {
        Email, FaceBook, GooglePlus
    }

    public enum DeviceStatus {
        Active, Suspend, Archive, PendingDeleted, Deleted;

        /**
         * Parses the text with Integer.valueOf and then looks it up by ordinal, so "2" gives
         * Archive. Text that is not a number, or null, throws NumberFormatException instead of
         * falling back.
         */
        public static DeviceStatus getDeviceStatusEnum(String sEnum) {
            int nEnum = Integer.valueOf(sEnum);
            return getDeviceStatusEnum(nEnum);
        }

        /**
         * Linear scan comparing each constant's ordinal with the number. Any number outside 0..4,
         * such as -1 or 7, returns Deleted rather than failing. Inserting or reordering constants
         * changes which stored number maps to which status.
         */
        public static DeviceStatus getDeviceStatusEnum(int nEnum) {
            for (DeviceStatus ele : DeviceStatus.values()) {
                if (ele.ordinal() == nEnum) {
                    return ele;
                }
            }
            return Deleted;
        }
    }

    public enum FileFlags {
        Notset, PendingDeleted, Deleted, Uploaded, NotUploaded, RootChanged
    }

    public enum FileTypesCategory {
        Photo, Video, Music, Documnet, MediaStore, VideoThumbnail
    }

    public enum NotificationType {
        Upload, Restore, UploadCompleted, RestoreCompleted, AccountExpired, QuotaExceeded, QuotaExceededPurchased, UploadStopped, NetwrokError, AutoUploadOff
    }

    public enum AuthenticateMessage {
        Success, NewDevice, IoError, MisMatchOffset, AccountProblem, ServiceError, QuotaExceeded, ConnectionError, InternalException, AuthenticationError, InvalidXml, DBError, LogError, InvalidDataType, DangerousRquest, InvalidUsername, InvalidPassword, AccountQuotaExceeded, AccountDeleted, MisMatchChunkSize, InvalidTimeStamp, AccountExpired, RequiredMemberNotSent, GeneralErorr, NetworkErorr, NotLatestDevice, InvalidLicenceKey, LicenceKeyError, ExpiredUser, InvalidProductID, InvalidTransStatus, PendingMigration, CertificateError, DuplicateToken, DuplicateTransaction
    }

    public enum DeleteFilesError {
        NotConnected, Success, Failed, Expired
    }

    public enum DownloadStatus {
        NotSet, Failed, GeneralError, NetworkError, Success, Expired, EOF, NotEnoughSpace, AuthenticationError, DownloadStoped, NotBackedUp, MediaNotMounted, RestoreJobCompleted
    }

    public enum GenerateExpiryLinks {
        NotSet, GeneralError, NotConnected, Success, TargetIsEmpty, Failed, Expired, SOAPError, NotExist, XMLParsingError
    }

    public enum ListingFileType {
        ListByLevel, BulkListing
    }

    public enum ListingFileError {
        Success, TargetIsEmpty, NotConnected, NotAuthorized, NotLatestDevice, PendingMigration, NotBackedUp, SOAPError, XMLParsingError, UserCancelled
    }

    public enum ErrorMessage {
        Success, IoError, MisMatchOffset, AccountProblem, ServiceError, QuotaExceeded, ConnectionError, InternalException, AuthenticationError, InvalidXml, DBError, LogError, InvalidDataType, DangerousRquest, AmazonException, InvalidUsername, InvalidPassword, AccountQuotaExceeded, AccountDeleted, MisMatchChunkSize, InvalidTimeStamp, AccountExpired, RequiredMemberNotSent, GeneralError, NetworkError, Completed, NotSet, WifiError, MissingChunk, NotLatestDevice, FileNotFound, FileNotFoundAccess, ForceUpdate, NullResponce, FileRemoved, UploadStoped
    }

    public enum Connection {
        WiFi, Mobile, NotConnected
    }

    public enum FolderQueryType {
        /**
         * Holds the same constants in the same order as Filters. Its ordinals are what
         * G9FileGenerator stores as a file type: Photos is 4, Music is 5 and Video is 7.
         */
        Contacts, SMS, CallLog, Calendars, Photos, Music, Documents, Video, BookMark, Settings, NotSet, AllSet, Albums;

        /**
         * values() builds a new array on every call, so the array is cached once to keep getType
         * cheap.
         */
        private static FolderQueryType[] allValues = values();

        /**
         * Indexes the cached array directly, so 7 gives Video. Unlike DeviceStatus, a value
         * outside 0..12 throws ArrayIndexOutOfBoundsException.
         */
        public static FolderQueryType getType(int value) {
            return allValues[value];
        }
    }


}
