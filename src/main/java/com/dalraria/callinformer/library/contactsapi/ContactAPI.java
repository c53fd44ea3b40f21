/*
 * Answers questions about one contact for the caller overlay by querying ContactsContract through
 * the ContentResolver in cr, which setCr must supply before any other call. doPhoneLookup and
 * doPhoneTypeLookup share phoneLookup to go from a dialled number to a contact id and a type
 * label. Every other getter takes that id and reads Data rows of one mimetype through queryData.
 * Single values come back as the first row's column or "", lists hold one entry per row, and each
 * cursor is closed before the method returns.
 */
package com.dalraria.callinformer.library.contactsapi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads a caller's contact details through ContactsContract on the ContentResolver given to
 * setCr. Every look-up takes the contact id that doPhoneLookup returns.
 */
public class ContactAPI {
	private ContentResolver cr;

	public void setCr(ContentResolver cr) {
		this.cr = cr;
	}

	private Cursor phoneLookup(String number) {
		// The number is URI-encoded into the filter path; callers read the columns by position, so
		// 0 is the id, 1 the type code and 2 the custom label.
		return cr.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] {PhoneLookup._ID, PhoneLookup.TYPE, PhoneLookup.LABEL}, null, null, null);
	}

	/** The contact id of the number, or "" when no contact has it. */
	public String doPhoneLookup(String number) {
		String id = "";
		Cursor c = phoneLookup(number);
		// Only the first matching contact counts when several share the number; no row leaves the
		// empty string.
		if (c.moveToFirst()) id = c.getString(0);
		c.close();
		return id;
	}

	/** The type label of the number, such as "Mobile" or the custom label. */
	public String doPhoneTypeLookup(String number) {
		String type = "";
		Cursor c = phoneLookup(number);
		if (c.moveToFirst())
			type = Phone.getTypeLabel(Resources.getSystem(), c.getInt(1), c.getString(2)).toString();
		c.close();
		return type;
	}

	private Cursor queryData(String id, String mimetype, String... columns) {
		// Both id and mimetype are bound to placeholders, and the columns come back in the order
		// given, which the callers' indexes depend on.
		return cr.query(Data.CONTENT_URI, columns, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
				new String[] {id, mimetype}, null);
	}

	private String firstValue(String id, String mimetype, String column) {
		String value = "";
		Cursor c = queryData(id, mimetype, column);
		// Only the first row is read, so a contact with several notes shows just the first.
		if (c.moveToFirst()) value = c.getString(0);
		c.close();
		return value;
	}

	/** The display name, or only the given name when displayName is false. */
	public String getName(String id, boolean displayName) {
		return firstValue(id, StructuredName.CONTENT_ITEM_TYPE,
				displayName ? StructuredName.DISPLAY_NAME : StructuredName.GIVEN_NAME);
	}

	public String getNickname(String id) {
		return firstValue(id, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME);
	}

	public String getContactNotes(String id) {
		return firstValue(id, Note.CONTENT_ITEM_TYPE, Note.NOTE);
	}

	/** The phonetic given, middle and family names, joined by spaces. */
	public String getPhoneticName(String id) {
		ArrayList<String> parts = new ArrayList<String>();
		Cursor c = queryData(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.PHONETIC_GIVEN_NAME,
				StructuredName.PHONETIC_MIDDLE_NAME, StructuredName.PHONETIC_FAMILY_NAME);
		if (c.moveToFirst()) {
			for (int i = 0; i < 3; i++) {
				// Empty parts are skipped so no double spaces appear: given Kenji, no middle name
				// and family Satou join to "Kenji Satou".
				if (!TextUtils.isEmpty(c.getString(i))) parts.add(c.getString(i));
			}
		}
		c.close();
		return TextUtils.join(" ", parts);
	}

	public ArrayList<Address> getContactAddresses(String id) {
		ArrayList<Address> addresses = new ArrayList<Address>();
		Cursor c = queryData(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS,
				StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.COUNTRY);
		// Every postal row becomes an Address, so a contact with none gives an empty list.
		while (c.moveToNext()) {
			addresses.add(new Address(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
		return addresses;
	}

	/** The contact's first organisation, or null. */
	public Organization getContactOrg(String id) {
		Organization org = null;
		Cursor c = queryData(id, android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY,
				android.provider.ContactsContract.CommonDataKinds.Organization.TITLE);
		// Only the first organisation row is read; null means the contact has none.
		if (c.moveToFirst()) org = new Organization(c.getString(0), c.getString(1));
		c.close();
		return org;
	}

	public ArrayList<Email> getEmailAddresses(String id) {
		ArrayList<Email> emails = new ArrayList<Email>();
		Cursor c = queryData(id, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				android.provider.ContactsContract.CommonDataKinds.Email.ADDRESS);
		while (c.moveToNext()) emails.add(new Email(c.getString(0)));
		c.close();
		return emails;
	}

	/** Titles of the contact's groups; system (default) groups only when includeDefaultGroups is on. */
	public ArrayList<String> getGroups(String id, boolean includeDefaultGroups) {
		ArrayList<String> groups = new ArrayList<String>();
		Cursor c = queryData(id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID);
		while (c.moveToNext()) {
			// Each membership row leads to a second query for that group's title and system id.
			Cursor g = cr.query(Groups.CONTENT_URI, new String[] {Groups.TITLE, Groups.SYSTEM_ID},
					Groups._ID + " = ?", new String[] {c.getString(0)}, null);
			// A null system id marks a user-made group, which is always kept; a group with a
			// system id, such as My Contacts, is kept only when includeDefaultGroups is true.
			if (g.moveToFirst() && (includeDefaultGroups || g.isNull(1))) groups.add(g.getString(0));
			g.close();
		}
		c.close();
		return groups;
	}

	/** Opens the contact's page; the flag lets a service start it. */
	public void showContactPage(String id, Context context) {
		// The id is appended to the contacts URI, so contact 7 opens the URI ending in /7.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Contacts.CONTENT_URI, id));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
