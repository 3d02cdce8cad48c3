/*
 * Holds the recognized text of one ID card side and carries it between screens as a Parcelable,
 * with type telling front from back. Equality and hashing cover type and the eight text fields but
 * leave out imagePath. Two results with the same text but different saved pictures therefore
 * compare equal. IDCardEditActivity uses this equality to decide whether the user edited the card.
 */
package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The text of an ID card: the front (type 1) has name to card number, the back (type 2) office and
 * valid date.
 */
public class EXIDCardResult implements Parcelable {
    public int type;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardnum;
    public String office;
    public String validdate;
    /** Where the picture of the card side was saved (set by the capturing screen). */
    public String imagePath;

    public EXIDCardResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same place in both methods, or every field after it is read from the wrong slot.
     */
    protected EXIDCardResult(Parcel in) {
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birth = in.readString();
        address = in.readString();
        cardnum = in.readString();
        office = in.readString();
        validdate = in.readString();
        imagePath = in.readString();
    }

    public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(cardnum);
        dest.writeString(office);
        dest.writeString(validdate);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gathers the compared fields into one array so that equals and hashCode stay in step.
     * Arrays.equals treats two nulls as equal, so a field left empty on both cards matches.
     */
    private String[] fields() {
        return new String[]{name, sex, nation, birth, address, cardnum, office, validdate};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EXIDCardResult && ((EXIDCardResult) o).type == type
                && Arrays.equals(((EXIDCardResult) o).fields(), fields());
    }

    @Override
    public int hashCode() {
        return 31 * type + Arrays.hashCode(fields());
    }

    @Override
    public String toString() {
        return "EXIDCardResult{type=" + type + ", name=" + name + ", sex=" + sex + ", nation=" + nation
                + ", birth=" + birth + ", address=" + address + ", cardnum=" + cardnum + ", office=" + office
                + ", validdate=" + validdate + "}";
    }
}
