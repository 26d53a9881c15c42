package com.ralsadex.mibc.library.push;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message as handed to its screens; startActivityIntent (may be null) is opened when the
 * user leaves the message's page.
 */
public class Message implements Parcelable {
    public Intent startActivityIntent;

    public Message() {
    }

    protected Message(Parcel in) {
        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startActivityIntent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
