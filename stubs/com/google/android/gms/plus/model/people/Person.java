/* Sign-in stand-in for Google+ (com.google.android.gms.plus is not served): the profile that Plus would return. */
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Image {
        String getUrl();
    }

    String getId();

    String getBirthday();

    String getDisplayName();

    String getCurrentLocation();

    String getNickname();

    int getGender();

    Image getImage();
}
