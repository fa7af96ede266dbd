/*
 * Lists the USB update and backup jobs and carries one across Binder as its ordinal int, which is
 * read back by indexing values().
 */
package com.ralsadex.factory;

import android.os.Parcel;
import android.os.Parcelable;

public enum EnTCLUSBUpdate implements Parcelable {
	EN_TCL_USB_MAIN_UPDATE,
	EN_TCL_USB_MEMC_UPDATE,
	EN_TCL_USB_HDCP_UPDATE,
	EN_TCL_USB_MBOOT_UPDATE,
	EN_TCL_USB_CI_PLUS_KEY_UPDATE,
	EN_TCL_USB_NVM_UPDATE,
	EN_TCL_USB_NVM_BACKUP,
	EN_TCL_CH_LIST_UPDATE,
	EN_TCL_CH_LIST_BACKUP,
	EN_TCL_USB_FRC_IMAGE_UPDATE;

	public static final Parcelable.Creator<EnTCLUSBUpdate> CREATOR = new Parcelable.Creator<EnTCLUSBUpdate>() {
		@Override
		public EnTCLUSBUpdate createFromParcel(Parcel in) {
			// Writer and reader must share the same constant order, and an int outside 0 to 9
			// throws ArrayIndexOutOfBoundsException.
			return values()[in.readInt()];
		}

		@Override
		public EnTCLUSBUpdate[] newArray(int size) {
			return new EnTCLUSBUpdate[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}
}
