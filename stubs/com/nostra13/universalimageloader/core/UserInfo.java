/* Part of the image-loader stand-in (see core/ImageLoader): the account that signs requests for cloud thumbnails. */
package com.nostra13.universalimageloader.core;

public class UserInfo {

    final String guid, password, deviceID, timeStamp;

    public UserInfo(String guid, String password, String deviceID, String timeStamp) {
        this.guid = guid;
        this.password = password;
        this.deviceID = deviceID;
        this.timeStamp = timeStamp;
    }
}
