/*
 * A category entry with a saved flag, made Parcelable so Android can pass it between components.
 * writeToParcel and the protected constructor must agree on field order, and CREATOR is the static
 * entry point Android uses to rebuild instances.
 */
package co.elvetix.loja.android.POJOS;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedCategory implements Parcelable {

    /**
     * createFromParcel hands the parcel to the protected constructor. newArray returns an array
     * whose elements are all null.
     */
    public static final Parcelable.Creator<SavedCategory> CREATOR = new Parcelable.Creator<SavedCategory>() {
        @Override
        public SavedCategory createFromParcel(Parcel parcel) {
            return new SavedCategory(parcel);
        }

        @Override
        public SavedCategory[] newArray(int size) {
            return new SavedCategory[size];
        }
    };
    private String objectId;
    private String name;
    private boolean saved;
    private int internalId;

    public SavedCategory(String objectId, String name, boolean saved, int internalId) {
        this.objectId = objectId;
        this.name = name;
        this.saved = saved;
        this.internalId = internalId;
    }

    /**
     * Reads objectId, name, saved and internalId in the same order writeToParcel writes them.
     * Reordering either side alone would shift every later field.
     */
    protected SavedCategory(Parcel in) {
        objectId = in.readString();
        name = in.readString();
        saved = in.readByte() != 0;
        internalId = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectId);
        parcel.writeString(name);
        // saved is written as byte 1 or 0 and read back as true for any non-zero byte.
        parcel.writeByte((byte) (saved ? 1 : 0));
        parcel.writeInt(internalId);
    }
}
