/*
 * Shows a floating caller-details box over the screen when a call starts, and removes it when the
 * call is answered or ends. Each start intent carries a phone number and a call state, and
 * handleStart compares that state with the one saved in shared preferences by the previous intent
 * to decide whether to show, hide or do nothing. For a show, it looks the number up through
 * ContactAPI and builds multi-line text from the fields the preferences enable. It then adds an
 * inflated view to the WindowManager as a system alert window. The fields layout_2, params and wm
 * keep that view between intents, so a later hide, the touch listener, the top-activity watcher
 * thread and onDestroy can remove or re-add it; the watcher thread and the contact-page thread
 * hand work back to the main thread through the two Handlers.
 */
package com.dalraria.callinformer.library;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dalraria.callinformer.library.contactsapi.Address;
import com.dalraria.callinformer.library.contactsapi.ContactAPI;
import com.dalraria.callinformer.library.contactsapi.Email;
import com.dalraria.callinformer.library.contactsapi.Organization;
import com.dalraria.callinformer.library.util.TopExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CallInformerService extends Service {

    /**
     * Fetched again on every handleStart and used for both notifications: id 1 for the first-run
     * hint and id 2 for the large debug log.
     */
    NotificationManager mNotificationManager;

    /**
     * Layout of the overlay window now on screen. It is rebuilt on each show, changed in place by
     * the touch listener to shrink and expand, and reused by watchShowDetails when the view is
     * re-added.
     */
    WindowManager.LayoutParams params;
    /**
     * Set during each show before addView is called. onDestroy, the touch listener and the watcher
     * runnables use this field rather than fetching the service again.
     */
    WindowManager wm;

    Resources res;

    /**
     * The overlay view that is attached, or was last attached; null when none is held. It is
     * cleared after a hide and in onDestroy so neither path tries to remove it twice.
     */
    private View layout_2;
    private LayoutInflater inflater;
    /**
     * The TextView inside layout_2. It shows either the full details text or the single ">" marker
     * of the shrunken state.
     */
    private TextView callerDetails;

    /**
     * Number from the latest start intent. It may be null or blank, and each new intent overwrites
     * it.
     */
    private String number = "";
    /**
     * showContactPage reads this field instead of number, so a later intent with a blank number
     * does not lose the caller that was tapped.
     */
    private String lastRealNumber = ""; //contains the last non-empty phone number received.
    /**
     * State saved by the previous intent, read from preferences before this intent's state
     * overwrites it. It defaults to IDLE when nothing was saved.
     */
    private String previousCallState;

    /**
     * Holds the latest watcher thread. The shown code stops it by clearing watching, not by
     * interrupting it.
     */
    private volatile Thread watcherThread;
    /**
     * Holds the latest thread started by fireShowContactPage. It only delays, then posts
     * mShowContactPage.
     */
    private volatile Thread contactPageThread;
    /**
     * Both Handlers are created with the service, on its main thread, so runnables posted from
     * worker threads touch views on that thread.
     */
    final Handler mHandler = new Handler();
    final Handler mHandler2 = new Handler();

    /**
     * Posted by the contact-page thread so the contact lookup and the activity launch run on the
     * main thread.
     */
    final Runnable mShowContactPage = new Runnable() {
        public void run() {
            showContactPage();
        }
    };

    /**
     * Posted by the watcher when the in-call screen returns to the top, so the hidden overlay is
     * re-added.
     */
    final Runnable mShowDetails = new Runnable() {
        public void run() {
            watchShowDetails();
        }
    };

    /**
     * Posted by the watcher when another activity comes to the top, so the overlay is removed but
     * its view is kept for re-adding.
     */
    final Runnable mHideDetails = new Runnable() {
        public void run() {
            watchHideDetails();
        }
    };

    /**
     * True while the overlay is shrunk to the 50dp ">" button. Each ACTION_DOWN flips it, and a
     * fresh inflate resets it.
     */
    private boolean shrunkenView = false;

    /**
     * Loaded from preferences on each start. Until then it keeps the previous start's value, or
     * false in a new process, so timestamps built early in handleStart can be empty.
     */
    private boolean dbgLog = false;
    /**
     * Width mode for the details window, either WRAP_CONTENT or FILL_PARENT. The touch listener
     * restores it on expand, and noInfoMsg uses whatever value an earlier show left here.
     */
    int detailsWidth = LayoutParams.WRAP_CONTENT;
    /**
     * One timestamp shared by a block of debug lines, so the lines written together carry the same
     * time.
     */
    String ts = "";
    /**
     * Loop condition for the top-activity watcher. Cleared in onDestroy so the watcher exits on
     * its next pass, within about a second; volatile so the watcher thread sees that write.
     */
    private volatile boolean watching = false;

    /**
     * Returns null, so clients cannot bind; the service only runs through start intents.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Older platforms deliver starts here. onStartCommand does not call super, so each start runs
     * handleStart once whichever entry point is used.
     */
    public void onStart(Intent intent, int startId){
        handleStart(intent, startId);
    }


    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        // If the process is killed after a start, the system restarts the service and delivers the
        // last intent again, so the show or hide decision runs again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Runs the whole start: it filters out null intents and USSD codes, reads preferences,
     * compares the saved call state with the new one, and then either builds and adds the overlay,
     * shows the no-info message, or removes the overlay and stops. Each early return path calls
     * stopSelf, which leads to onDestroy.
     */
    void handleStart(Intent intent, int startId) {

        // Install a global exception handler
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        // res has to be set before the first-run notification and checkDebugSetting read strings
        // from it.
        res = getResources();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Lines are collected in debugTemp first and written at the later debugAppend(debugTemp)
        // call, once dbgLog has been read from preferences for this start.
        String debugTemp = getTimeStamp() + "!!! CallInformerService started successfully!\n";

        // The version stays "not found" when the package lookup throws. The result is only written
        // to the debug log.
        String verName = "not found";
        ComponentName comp = new ComponentName(getBaseContext(), getClass());
        PackageManager pm = getBaseContext().getPackageManager();
        String pn = comp.getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(pn, 0);
            verName = pi.versionName;
        }
        catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        debugTemp += getTimeStamp() + "Version: " + verName + "\n";

        // With no intent there is no number or state to act on, so the service stops at once.
        if(intent == null) {
            debugAppend(getTimeStamp() + "INTENT WAS NULL... WHY???\n");
            stopSelf();
        }
        else {
            //do all this up here, so IF it's a USSD, we can bail even before we get the preferences.

            number = intent.getStringExtra("com.dalraria.callinformer.library.PHONENUMBER");
            // callState is one of the TelephonyManager EXTRA_STATE strings. dbg carries debug text
            // from the sender and is appended to this start's log block.
            String callState = intent.getStringExtra("com.dalraria.callinformer.library.CALL_STATE");
            String dbg = intent.getStringExtra("com.dalraria.callinformer.library.RCVR_DBG");
            if(dbg != null) debugTemp += dbg;

            // A number starting with * or # is treated as a service code, for example "*100#". The
            // service stops before any preference is read or any state is saved.
            if(number != null && (number.startsWith("*") || number.startsWith("#"))) {
                //USSD
                debugAppend(getTimeStamp() + "USSD request, cancelling...\n");
                stopSelf();
            }
            else {

                // Only non-blank numbers replace lastRealNumber, so an intent with an empty number
                // keeps the earlier caller for the contact page.
                if(number != null && number.trim().length() > 0) {
                    lastRealNumber = number;
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The first-run hint is posted once and then flagged in preferences. The all-zero
                // ten-digit number skips it and leaves the flag unset, so the hint appears on the
                // next real call.
                if(!sharedPreferences.getBoolean("prefEditPrefsSuggested", false)) {
                    if(!"0000000000".equals(number)) {
                        //first run? Check settings NOW
                        int icon = R.drawable.icon;
                        CharSequence tickerText = res.getString(R.string.notFirstUseCheckPrefsTitle);
                        long when = System.currentTimeMillis();
                        // Builds the notification through the older constructor and
                        // setLatestEventInfo; tapping it opens CallInformerPrefs.
                        Notification notification = new Notification(icon, tickerText, when);

                        //make it disappear after touched
                        notification.flags = Notification.FLAG_AUTO_CANCEL;

                        Context context = getApplicationContext();
                        CharSequence contentTitle = res.getString(R.string.notFirstUseCheckPrefsTitle);
                        CharSequence contentText = res.getString(R.string.notFirstUseCheckPrefsDesc);
                        Intent notificationIntent = new Intent(this, CallInformerPrefs.class);
                        // Uses request code 0 and no flags; tapping launches the preferences
                        // screen.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

                        // Id 1 keeps this hint separate from the debug-log notification, which
                        // uses id 2.
                        mNotificationManager.notify(1, notification);

                        //flag it so it doesn't repeat
                        sharedPreferences.edit().putBoolean("prefEditPrefsSuggested", true).commit();
                    }
                }

                // Must be read before the editor below writes this intent's state, or the
                // comparison would always see the new state.
                previousCallState = sharedPreferences.getString("previousCallState", TelephonyManager.EXTRA_STATE_IDLE);

                // Reads dbgLog before any logging that depends on it. From this point timestamps
                // and file writes follow the current setting.
                dbgLog = sharedPreferences.getBoolean("prefEnableDebugging", res.getBoolean(R.bool.defaultprefEnableDebugging));
                // The log-size check is skipped for the all-zero number, as the first-run hint is.
                if(!"0000000000".equals(number)) checkDebugSetting();
                debugAppend(debugTemp);

                ts = getTimeStamp();
                dbg = ts + "number: " + number + "\n";
                dbg += ts + "callState: " + callState + "\n";
                dbg += ts + "previousCallState: " + previousCallState + "\n";
                dbg += ts + "-> retrieving preferences...\n";
                debugAppend(dbg);

                // Each toggle falls back to its resource default when the user never set it.
                Boolean pShowName = sharedPreferences.getBoolean("prefShowName", res.getBoolean(R.bool.defaultprefShowName));
                Boolean pShowNick = sharedPreferences.getBoolean("prefShowNickname", res.getBoolean(R.bool.defaultprefShowNickname));
                Boolean pShowPhoneticName = sharedPreferences.getBoolean("prefShowPhoneticName", res.getBoolean(R.bool.defaultprefShowPhoneticName));
                Boolean pShowNumber = sharedPreferences.getBoolean("prefShowNumber", res.getBoolean(R.bool.defaultprefShowNumber));
                Boolean pShowNumberType = sharedPreferences.getBoolean("prefShowNumberType", res.getBoolean(R.bool.defaultprefShowNumberType));
                Boolean pShowOrg = sharedPreferences.getBoolean("prefShowOrganization", res.getBoolean(R.bool.defaultprefShowOrganization));
                Boolean pShowTitle = sharedPreferences.getBoolean("prefShowTitle", res.getBoolean(R.bool.defaultprefShowTitle));
                Boolean pShowEmail = sharedPreferences.getBoolean("prefShowEmail", res.getBoolean(R.bool.defaultprefShowEmail));
                Boolean pShowEmailDomainOnly = sharedPreferences.getBoolean("prefShowEmailDomainOnly", res.getBoolean(R.bool.defaultprefShowEmailDomainOnly));
                Boolean pShowFullAddress = sharedPreferences.getBoolean("prefShowFullAddress", res.getBoolean(R.bool.defaultprefShowFullAddress));
                Boolean pShowCity = sharedPreferences.getBoolean("prefShowCity", res.getBoolean(R.bool.defaultprefShowCity));
                Boolean pShowState = sharedPreferences.getBoolean("prefShowState", res.getBoolean(R.bool.defaultprefShowState));
                Boolean pShowCountry = sharedPreferences.getBoolean("prefShowCountry", res.getBoolean(R.bool.defaultprefShowCountry));
                Boolean pShowCountryIfNoState = sharedPreferences.getBoolean("prefShowCountryIfNoState", res.getBoolean(R.bool.defaultprefShowCountryIfNoState));
                Boolean pShowContactGroups = sharedPreferences.getBoolean("prefShowContactGroups", res.getBoolean(R.bool.defaultprefShowContactGroups));
                Boolean pIncludeDefaultGroups = sharedPreferences.getBoolean("prefIncludeDefaultGroups", res.getBoolean(R.bool.defaultprefIncludeDefaultGroups));
                Boolean pShowNotes = sharedPreferences.getBoolean("prefShowNotes", res.getBoolean(R.bool.defaultprefShowNotes));
                Boolean pLimitNotesLength = sharedPreferences.getBoolean("prefLimitNotesLength", res.getBoolean(R.bool.defaultprefLimitNotesLength));
                Boolean pViewContactPage = sharedPreferences.getBoolean("prefViewContactPage", res.getBoolean(R.bool.defaultprefViewContactPage));
                Boolean showNoInfoMsg = sharedPreferences.getBoolean("prefShowNoInfoMsg", res.getBoolean(R.bool.defaultprefShowNoInfoMsg));
                Boolean fillScreenWidth = sharedPreferences.getBoolean("prefFillScreenWidth", res.getBoolean(R.bool.defaultprefFillScreenWidth));


                // pShowTitle is not in this list because the title is only printed together with
                // the organization. With every listed toggle off, the service stops without saving
                // the call state.
                if(!pShowName && !pShowNick && !pShowPhoneticName && !pShowNumber && !pShowNumberType && !pShowOrg
                        && !pShowEmail && !pShowFullAddress && !pShowCity && !pShowState && !pShowCountry
                        && !pShowContactGroups && !pShowNotes) {
                    //yeah um.... no point in even continuing at this point....
                    debugAppend(getTimeStamp() + "    -> there IS NOTHING to show!!! check settings...\n");
                    stopSelf();
                }
                else {
                    debugAppend(getTimeStamp() + "    -> there IS something to show, continuing...\n");

                    // These two toggles only decide the answer and outgoing cases in the state
                    // table below.
                    Boolean pDismissOnAnswer = sharedPreferences.getBoolean("prefDismissOnAnswer", res.getBoolean(R.bool.defaultprefDismissOnAnswer));
                    Boolean pShowOnOutgoing = sharedPreferences.getBoolean("prefShowOnOutgoing", res.getBoolean(R.bool.defaultprefShowOnOutgoing));

                    ts = getTimeStamp();
                    dbg = ts + "    pShowNick: " + pShowNick + "\n";
                    dbg += ts + "    pShowPhoneticName: " + pShowPhoneticName + "\n";
                    dbg += ts + "    pShowOrg: " + pShowOrg + "\n";
                    dbg += ts + "    pShowTitle: " + pShowTitle + "\n";
                    dbg += ts + "    pShowEmail: " + pShowEmail + "\n";
                    dbg += ts + "    pShowEmailDomainOnly: " + pShowEmailDomainOnly + "\n";
                    dbg += ts + "    pShowFullAddress: " + pShowFullAddress + "\n";
                    dbg += ts + "    pShowCity: " + pShowCity + "\n";
                    dbg += ts + "    pShowState: " + pShowState + "\n";
                    dbg += ts + "    pShowCountry: " + pShowCountry + "\n";
                    dbg += ts + "    pShowCountryIfNoState: " + pShowCountryIfNoState + "\n";
                    dbg += ts + "    pShowContactGroups: " + pShowContactGroups + "\n";
                    dbg += ts + "    pIncludeDefaultGroups: " + pIncludeDefaultGroups + "\n";
                    dbg += ts + "    pShowNotes: " + pShowNotes + "\n";
                    dbg += ts + "    pLimitNotesLength: " + pLimitNotesLength + "\n";
                    dbg += ts + "    pViewContactPage: " + pViewContactPage + "\n";
                    dbg += ts + "    showNoInfoMsg: " + showNoInfoMsg + "\n";
                    dbg += ts + "    pDismissOnAnswer: " + pDismissOnAnswer + "\n";
                    dbg += ts + "    pShowOnOutgoing: " + pShowOnOutgoing + "\n";

                    debugAppend(dbg);

                    // The new state is saved before the decision, so the next intent compares
                    // against this one whatever this start ends up doing.
                    SharedPreferences.Editor spEdit = sharedPreferences.edit();
                    spEdit.putString("previousCallState", callState);
                    spEdit.commit();

                    // At most one flag is set, since the branches are exclusive. IDLE to RINGING
                    // shows the box. IDLE to OFFHOOK shows it only with pShowOnOutgoing. RINGING
                    // to OFFHOOK hides it only with pDismissOnAnswer. Any other state, such as
                    // IDLE, arriving after a non-IDLE state hides it.
                    Boolean showDetails = false;
                    Boolean hideDetails = false;
                    if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // Phone number received button -- show if came from IDLE state
                        if(previousCallState.equals(TelephonyManager.EXTRA_STATE_IDLE)) showDetails = true;
                    }
                    else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // An OFFHOOK that follows neither IDLE nor RINGING, such as OFFHOOK again,
                        // sets neither flag, so the box stays as it is.
                        if (pShowOnOutgoing && previousCallState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            // Outgoing phone number received button
                            showDetails = true;
                        } else if (pDismissOnAnswer && previousCallState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            // Answered button -- hide if came from RINGING state
                            hideDetails = true;
                        }
                    }
                    else if (!previousCallState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // Call hung up -- hide
                        hideDetails = true;
                    }

                    // A show needs a non-blank number. When neither flag applies, the service
                    // keeps running with whatever view it already holds.
                    if(showDetails && number != null && number.trim().length() > 0) {

                        // Font size, font colour, background colour and vertical offset are read
                        // only for a show. They are passed on to the view setup and to noInfoMsg.
                        int pFontSize = sharedPreferences.getInt("prefFontSize2", res.getInteger(R.integer.defaultFontSize));
                        int pFontColor = sharedPreferences.getInt("prefFontColor2", res.getColor(R.color.defaultFontColor));
                        int pBGColor = sharedPreferences.getInt("prefBGColor", res.getColor(R.color.defaultBGColor));
                        int pVertOffset = sharedPreferences.getInt("prefVerticalOffset2", res.getInteger(R.integer.defaultVertOffset));
                        Boolean pAllowTouches = sharedPreferences.getBoolean("prefAllowTouches", res.getBoolean(R.bool.defaultprefAllowTouches));

                        ts = getTimeStamp();
                        dbg = ts + "    pFontSize: " + pFontSize + "\n";
                        dbg += ts + "    pFontColor: " + pFontColor + "\n";
                        dbg += ts + "    pVertOffset: " + pVertOffset + "\n";
                        dbg += ts + "    pAllowTouches: " + pAllowTouches + "\n";
                        dbg += ts + "    -> finished loading preferences, continuing...\n";
                        dbg += ts + "    showDetails: " + showDetails + "\n";
                        dbg += ts + "    hideDetails: " + hideDetails + "\n";
                        debugAppend(dbg);

                        debugAppend(getTimeStamp() + "-> opening ContactAPI...\n");
                        // A fresh ContactAPI is built for each show and given this service's
                        // content resolver.
                        ContactAPI capi = new ContactAPI();
                        capi.setCr(getContentResolver());

                        String wholeLine;

                        String phonenumber = "";
                        String city = "";
                        String state = "";
                        String country = "";
                        String addrString = "";
                        Boolean simpleAddress = true;
                        String orgname = "";
                        String title = "";
                        String groups = "";
                        String notes = "";

                        // The contact id found for the number; every later field lookup uses this
                        // id.
                        String id = capi.doPhoneLookup(number);
                        debugAppend(getTimeStamp() + "id: " + id + "\n");

                        String name = "";
                        String nickname = "";
                        String phoneticname = "";
                        String emailaddress = "";
                        // The formatted number is used both for callers with no matching contact
                        // and for the number line of known contacts.
                        String formattedNumber = PhoneNumberUtils.formatNumber(number);
                        // The no-contact branch can only show the formatted number. If pShowNumber
                        // is off, wholeLine is null and the no-info path below is taken.
                        if(id == "") {

                            if(pShowNumber) wholeLine = formattedNumber;
                            else wholeLine = null;

                        }
                        else
                        {

                            // Each field is fetched only when its toggle is on, which saves a
                            // content query for every disabled field.
                            if(pShowName) {
                                debugAppend(getTimeStamp() + "-> retrieving name...\n");
                                name = capi.getName(id, true);
                            }

                            if(pShowNick) {
                                debugAppend(getTimeStamp() + "-> retrieving nickname...\n");
                                nickname = capi.getNickname(id);
                            }

                            if(pShowPhoneticName) {
                                debugAppend(getTimeStamp() + "-> retrieving phonetic name...\n");
                                phoneticname = capi.getPhoneticName(id);
                            }

                            // Produces "<type>: <formatted number>" when both toggles are on, only
                            // the number when only pShowNumber is on, and only the type when only
                            // pShowNumberType is on.
                            if(pShowNumber) {
                                debugAppend(getTimeStamp() + "-> retrieving number...\n");
                                if(pShowNumberType) {
                                    debugAppend(getTimeStamp() + "-> retrieving number type...\n");
                                    phonenumber = capi.doPhoneTypeLookup(number) + ": " + formattedNumber;
                                }
                                else {
                                    phonenumber = formattedNumber;
                                }
                            }
                            else if(pShowNumberType) {
                                // With the number hidden but the type enabled, the line holds the
                                // type text alone.
                                debugAppend(getTimeStamp() + "-> retrieving number type...\n");
                                phonenumber = capi.doPhoneTypeLookup(number);
                                Log.d("CI","phonenumber: " + phonenumber);
                            }

                            // Only the first address of the contact is used.
                            if(pShowFullAddress || pShowCity || pShowState || pShowCountry) {
                                debugAppend(getTimeStamp() + "-> retrieving address info...\n");
                                ArrayList<Address> addresses = capi.getContactAddresses(id);
                                if(addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    // simpleAddress starts as true, so when there is no address,
                                    // or the address toggles are off, the layout step below takes
                                    // the addrString path and addrString stays empty.
                                    simpleAddress = address.simpleAddr;
                                    // A simple address, or the full-address toggle, keeps the
                                    // whole toString form; otherwise city, state and country are
                                    // stored separately for the composite line.
                                    if(address.simpleAddr || pShowFullAddress) {
                                        addrString = address.toString();
                                    }
                                    else {
                                        city = address.getCity();
                                        state = address.getState();
                                        country = address.getCountry();
                                    }
                                }
                            }

                            // A null Organization leaves both orgname and title empty, so no
                            // organization line is produced.
                            if(pShowOrg) {
                                debugAppend(getTimeStamp() + "-> retrieving organization info...\n");
                                Organization org = capi.getContactOrg(id);
                                if(org != null) {
                                    orgname = org.getOrganization();
                                    title = org.getTitle();
                                }
                            }

                            // Only the first email address is used.
                            if(pShowEmail) {
                                debugAppend(getTimeStamp() + "-> retrieving email addresses...\n");
                                ArrayList<Email> emailaddresses = capi.getEmailAddresses(id);
                                if(emailaddresses.size() > 0) {
                                    emailaddress = emailaddresses.get(0).getAddress();
                                    if(pShowEmailDomainOnly && emailaddress.indexOf("@") > -1)
                                        emailaddress = emailaddress.split("@")[1];
                                }
                            }

                            // The group list is turned into a string with toString; "[]" means the
                            // list is empty and is turned into "" so no groups line appears.
                            if(pShowContactGroups) {
                                debugAppend(getTimeStamp() + "-> retrieving group details...\n");
                                groups = capi.getGroups(id, pIncludeDefaultGroups).toString();
                                if(groups.equals("[]"))
                                    groups = "";
                            }

                            if(pShowNotes) {
                                debugAppend(getTimeStamp() + "-> retrieving notes data...\n");
                                // The replaceAll removes text matching <...>...</...>. Because .*
                                // is greedy and does not cross line breaks, "call <x>a</x> back"
                                // becomes "call  back". The trim only clears the ends of the text.
                                notes = capi.getContactNotes(id);
                                //strip tagged sections from the notes
                                if(notes != null && notes.trim().length() > 0)
                                    notes = notes.replaceAll("<.*>.*</.*>", "").trim();
                            }

                            // Each part ends with "\n" only when it has content, so disabled or
                            // empty fields leave no blank lines in the box.
                            String nameline = "";
                            String phonenumberline = "";
                            String nickline = "";
                            String orgnameline = "";
                            String citystateline = "";
                            String groupsline = "";
                            String notesline = "";
                            String emailline = "";
                            String phoneticnameline = "";

                            // A field is printed only when its toggle is on and its value is
                            // non-null and not blank.
                            if(pShowName && name != null && name.trim().length() > 0)
                                nameline = name + "\n";
                            debugAppend(getTimeStamp() + "nameline: {\n" + nameline + "\n}\n");

                            if(pShowNick && nickname != null && nickname.trim().length() > 0)
                                nickline = nickname + "\n";
                            debugAppend(getTimeStamp() + "nickline: {\n" + nickline + "\n}\n");

                            if(pShowPhoneticName && phoneticname != null && phoneticname.trim().length() > 0)
                                phoneticnameline = phoneticname + "\n";
                            debugAppend(getTimeStamp() + "phoneticnameline: {\n" + phoneticnameline + "\n}\n");

                            // The number line appears when either the number toggle or the type
                            // toggle is on, matching the three forms built above.
                            if((pShowNumber || pShowNumberType) && phonenumber != null && phonenumber.trim().length() > 0)
                                phonenumberline = phonenumber + "\n";
                            debugAppend(getTimeStamp() + "phonenumberline: {\n" + phonenumberline + "\n}\n");

                            // With a title, the title is printed on its own line above the
                            // organization; without one, only the organization is printed.
                            if(pShowOrg && orgname != null && orgname.trim().length() > 0) {
                                if(pShowTitle && title != null && title.trim().length() > 0) {
                                    orgnameline = title + "\n" + orgname + "\n";
                                }
                                else {
                                    orgnameline = orgname + "\n";
                                }
                            }
                            debugAppend(getTimeStamp() + "orgnameline: {\n" + orgnameline + "\n}\n");

                            if(pShowEmail && emailaddress != null && emailaddress.trim().length() > 0)
                                emailline = emailaddress + "\n";
                            debugAppend(getTimeStamp() + "emailline: {\n" + emailline + "\n}\n");

                            //address (this is trickier...):
                            if(simpleAddress || pShowFullAddress) {
                                // On the simple or full-address path, the address is shown only
                                // when pShowCity or pShowFullAddress is on. For a simple address,
                                // pShowState or pShowCountry alone shows nothing.
                                if((pShowCity || pShowFullAddress) && addrString.trim().length() > 0) {
                                    citystateline = addrString;
                                }
                            }
                            else {
                                // Composite path: city, state and country are joined with ", " in
                                // that order, each only if it is enabled and not blank. For
                                // example, with city "Springfield", state "IL" and country "US"
                                // all shown, the line is "Springfield, IL, US".
                                if(pShowCity && city != null && city.trim().length() > 0) {
                                    if(pShowState && state != null && state.trim().length() > 0) {
                                        if(pShowCountry && country != null && country.trim().length() > 0) {
                                            // With both state and country present,
                                            // pShowCountryIfNoState drops the country, giving
                                            // "Springfield, IL". The country then only appears
                                            // where no state is shown.
                                            if(pShowCountryIfNoState) {
                                                //city, state (if no state, then country)
                                                citystateline = city + ", " + state;
                                            }
                                            else {
                                                //city, state, country
                                                citystateline = city + ", " + state + ", " + country;
                                            }
                                        }
                                        else {
                                            //city, state
                                            citystateline = city + ", " + state;
                                        }
                                    }
                                    else {
                                        //we have city, but no state
                                        if(pShowCountry && country != null && country.trim().length() > 0) {
                                            //city, country
                                            citystateline = city + ", " + country;
                                        }
                                        else {
                                            //just city
                                            citystateline = city;
                                        }
                                    }
                                }
                                else {
                                    //we have no city
                                    if(pShowState && state != null && state.trim().length() > 0) {
                                        //we have state
                                        if(pShowCountry && country != null && country.trim().length() > 0) {
                                            // The same rule applies without a city: when a state
                                            // is present and pShowCountryIfNoState is on, only the
                                            // state is shown.
                                            if(pShowCountryIfNoState) {
                                                //state
                                                citystateline = state;
                                            }
                                            else {
                                                //state, country
                                                citystateline = state + ", " + country;
                                            }
                                        }
                                        else {
                                            //just state
                                            citystateline = state;
                                        }
                                    }
                                    else {
                                        //we have NO state!
                                        if(pShowCountry && country != null && country.trim().length() > 0) {
                                            //just country
                                            citystateline = country;
                                        }
                                    }
                                }
                            }
                            debugAppend(getTimeStamp() + "citystateline: {\n" + citystateline + "\n}\n");

                            if(pShowContactGroups && groups != null && groups.trim().length() > 0)
                                groupsline = groups + "\n";
                            debugAppend(getTimeStamp() + "groupsline: {\n" + groupsline + "\n}\n");

                            // Notes are shown whole unless the length limit is on.
                            if(pShowNotes && notes != null && notes.trim().length() > 0) {
                                if(pLimitNotesLength) {
                                    // Notes longer than 48 characters are cut to 45 characters
                                    // plus "...", which is 48 in total. A note of exactly 48
                                    // characters is kept whole.
                                    if(notes.length() > 48) notesline = notes.substring(0, 45) + "...";
                                    else notesline = notes;
                                }
                                else notesline = notes;
                            }
                            debugAppend(getTimeStamp() + "notesLine: {\n" + notesline + "\n}\n");

                            // In debug mode the box starts with a visible marker line.
                            String debugLine = "";
                            if(dbgLog) debugLine = "!DEBUG MODE!\n";

                            // The order of parts sets the order of lines in the box. citystateline
                            // has no trailing newline, so "\n" is added after it. The final trim
                            // removes blank lines at the start and end when leading or trailing
                            // parts are empty.
                            wholeLine = (debugLine + nameline + nickline + phoneticnameline + phonenumberline + orgnameline + emailline + citystateline + "\n" + groupsline + notesline).trim();

                        }

                        // Both the null result from the no-contact branch and an all-empty contact
                        // fall through to the no-info message.
                        if(!"".equals(wholeLine) && wholeLine != null) {

                            debugAppend(getTimeStamp() + "wholeLine: {\n" + wholeLine + "\n}\n");

                            //if theres nothing to show... why show the box at all???
                            inflater =  (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            debugAppend(getTimeStamp() + "-> inflating layout...\n");
                            // A fresh view is inflated for each show, replacing any earlier
                            // layout_2 reference.
                            layout_2 = inflater.inflate(R.layout.callerdetails_layout, null );
                            callerDetails = (TextView)layout_2.findViewById(R.id.callerDetails);
                            // A newly inflated view always starts at full size, so the flag must
                            // match it.
                            shrunkenView = false; //reset whenever re-inflating
                            // The view only accepts clicks when touches are allowed.
                            layout_2.setClickable(pAllowTouches);

                            // detailsWidth is reset on every show, so a previous FILL_PARENT does
                            // not carry over when the toggle is now off.
                            detailsWidth = LayoutParams.WRAP_CONTENT;
                            if(fillScreenWidth) detailsWidth = LayoutParams.FILL_PARENT;

                            // The touchable window leaves out FLAG_NOT_TOUCHABLE so taps reach the
                            // listener. FLAG_NOT_FOCUSABLE keeps key input with the app below,
                            // FLAG_SHOW_WHEN_LOCKED shows the box over the lock screen, and
                            // FLAG_LAYOUT_NO_LIMITS lets the shrunken box sit partly off the left
                            // edge.
                            if(pAllowTouches) {
                                params = new WindowManager.LayoutParams( detailsWidth,
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.TYPE_SYSTEM_ALERT,
                                        LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE,
                                        PixelFormat.TRANSLUCENT);

                                // A final copy of the text is kept, because the listener must
                                // restore it after callerDetails was set to ">".
                                final String detailsText = wholeLine;
                                debugAppend(getTimeStamp() + "-> setting up touch listener...\n");
                                // In touch mode no watcher thread is started, so the box stays on
                                // screen until a hide intent arrives or the service is destroyed.
                                layout_2.setOnTouchListener(new View.OnTouchListener() {

                                    // Only ACTION_DOWN toggles between the full box and the
                                    // shrunken ">" button. Move and up events return false so the
                                    // system handles them.
                                    public boolean onTouch(View view, MotionEvent event) {

                                        boolean onTouchReturn = true;

                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                            // Expanding restores the text, the background,
                                            // top-centre gravity, x of 0 and the saved width mode,
                                            // undoing each change made when shrinking.
                                            if(shrunkenView) {
                                                //return fullsize
                                                callerDetails.setText(detailsText.trim());

                                                callerDetails.setBackgroundResource(R.drawable.callerdetailsbox);
                                                callerDetails.setBackgroundColor(pBGColor);

                                                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                                                params.x = 0;
                                                params.width = detailsWidth;
                                                params.height = LayoutParams.WRAP_CONTENT;

                                                // updateViewLayout throws IllegalArgumentException
                                                // when the view is not attached, and wm may not have
                                                // been set. Both are only logged, and the flag flips
                                                // anyway.
                                                try {
                                                    wm.updateViewLayout(layout_2, params);
                                                }
                                                catch(IllegalArgumentException iae) {
                                                    debugAppend(getTimeStamp() + "### IAE EXCEPTION!!! onTouch method; shrunkenView=true");
                                                }
                                                catch(NullPointerException npe) {
                                                    debugAppend(getTimeStamp() + "### NPE EXCEPTION!!! onTouch method; shrunkenView=true");
                                                }

                                                shrunkenView = false;
                                            }
                                            else {
                                                //shrink view
                                                if(pViewContactPage) {
                                                    //show the contact page if they request it
                                                    Toast.makeText(getApplicationContext(), "Opening Contacts entry...", Toast.LENGTH_SHORT).show();
                                                    // The contact page opens when the box is shrunk, not
                                                    // when it is expanded. The zero delay still goes
                                                    // through a worker thread, which posts to the main
                                                    // handler.
                                                    fireShowContactPage(0);
                                                }

                                                //on touch, shrink it down
                                                callerDetails.setText(">");

                                                // The button is pinned top-left, and a negative x
                                                // moves it partly past the left edge.
                                                params.gravity = Gravity.LEFT | Gravity.TOP;
                                                // Converts dp to pixels with +0.5 and an int cast,
                                                // which truncates toward zero. At density 2.0, x is
                                                // (int)(-20 + 0.5) = -19, and the width and height
                                                // are (int)(100 + 0.5) = 100 pixels.
                                                params.x = (int)(-10*getResources().getDisplayMetrics().density + 0.5f);
                                                params.width = (int)(50*getResources().getDisplayMetrics().density + 0.5f);
                                                params.height = (int)(50*getResources().getDisplayMetrics().density + 0.5f);

                                                try {
                                                    wm.updateViewLayout(layout_2, params);
                                                }
                                                catch(IllegalArgumentException iae) {
                                                    debugAppend(getTimeStamp() + "### IAE EXCEPTION!!! onTouch method; shrunkenView=false");
                                                }
                                                catch(NullPointerException npe) {
                                                    debugAppend(getTimeStamp() + "### NPE EXCEPTION!!! onTouch method; shrunkenView=false");
                                                }

                                                // Set after the layout update even if the update
                                                // failed, so the next tap always tries to expand.
                                                shrunkenView = true;

                                            }
                                        }
                                        else {
                                            onTouchReturn = false; //since we didn't handle it here, return false so the system knows to handle it
                                        }

                                        return onTouchReturn;
                                    }
                                });
                            }
                            else {
                                // FLAG_NOT_TOUCHABLE lets every touch pass through to the screen
                                // below; the watcher thread then hides the box whenever the
                                // in-call screen is not on top.
                                params = new WindowManager.LayoutParams( detailsWidth,
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.TYPE_SYSTEM_ALERT,
                                        LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                                        PixelFormat.TRANSLUCENT);
                            }

                            // Both window types are anchored top-centre; params.y below moves the
                            // box down from the top edge.
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                            // wm is fetched here, before addView, because the watcher runnables
                            // and onDestroy use this same field later.
                            wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

                            // The vertical offset is in pixels, taken straight from the
                            // preference.
                            params.y = pVertOffset;
                            debugAppend(getTimeStamp() + "(pVertOffset: " + pVertOffset + ")\n");

                            callerDetails.setTextColor(pFontColor);
                            // setTextSize with a single argument reads the value as scaled pixels,
                            // sp.
                            callerDetails.setTextSize(pFontSize);
                            callerDetails.setBackgroundResource(R.drawable.callerdetailsbox);
                            callerDetails.setBackgroundColor(pBGColor);

                            callerDetails.setText(wholeLine.trim());

                            debugAppend(getTimeStamp() + "-> adding details View...\n");
                            try {
                                // The watcher starts only after a successful add and only in
                                // non-touch mode; watching is set first so its loop runs.
                                wm.addView(layout_2, params);

                                // If addView throws, watching is never set and no watcher thread
                                // starts.
                                if(!pAllowTouches) {
                                    watching = true;
                                    watchTopActivity(this);
                                }
                            }
                            catch(IllegalArgumentException iae) {
                                debugAppend(getTimeStamp() + "### EXCEPTION!!! show caller info section");
                            }
                        }
                        else {
                            // With nothing to show and the message disabled, no view is added and
                            // the service keeps running until a later intent or destroy.
                            if(showNoInfoMsg) {
                                //the "no info entered for this caller" message
                                noInfoMsg(pAllowTouches, pVertOffset);
                            }
                        }
                    }
                    else if(hideDetails) {

                        // A hide removes the overlay, clears the reference and stops the service.
                        debugAppend(getTimeStamp() + "-> HIDE request, hiding View...\n");

                        // With no held view, for example after the process was restarted, the hide
                        // only stops the service.
                        if(layout_2 != null) {
                            try {
                                // Removal uses a freshly fetched WindowManager rather than the wm
                                // field. Exceptions from a view that is no longer attached are
                                // only logged.
                                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                                wm.removeView(layout_2);
                            }
                            catch(IllegalArgumentException iae) {
                                debugAppend(getTimeStamp() + "### EXCEPTION!!! hideDetails section");
                            }
                            catch(IllegalStateException ise) {
                                debugAppend(getTimeStamp() + "### EXCEPTION!!! hideDetails method");
                            }

                            // Cleared before stopSelf, so onDestroy finds no view and skips a
                            // second removal.
                            layout_2 = null;
                        }

                        // stopSelf leads to onDestroy, which also clears watching so the watcher
                        // thread exits.
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * Shows a fixed grey message instead of contact details and replaces layout_2. It is always a
     * non-touchable window and always starts the watcher after a successful add.
     */
    public void noInfoMsg(boolean pAllowTouches, int pVertOffset) {
        inflater =  (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_2 = inflater.inflate(R.layout.callerdetails_layout, null );
        callerDetails = (TextView)layout_2.findViewById(R.id.callerDetails);

        // The TextView is made as wide as the display in pixels, while the window width comes from
        // detailsWidth as left by an earlier show, WRAP_CONTENT at first.
        int dispWidth = getResources().getDisplayMetrics().widthPixels;
        callerDetails.setWidth(dispWidth);

        // The same pass-through flags as the non-touch details window, so the message never takes
        // taps.
        params = new WindowManager.LayoutParams( detailsWidth,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.y = pVertOffset;
        // The user's colours and size are not applied here: the text is light grey at 20 sp on the
        // resource background.
        callerDetails.setTextColor(Color.LTGRAY);
        callerDetails.setTextSize(20);
        callerDetails.setBackgroundResource(R.drawable.callerdetailsbox);
        callerDetails.setText("* Call Informer is working! *\n* But you haven't entered" +
                " *\n* any info for this caller... *");

        debugAppend(getTimeStamp() + "-> adding \"contact incomplete\" View...\n");
        // wm is set after inflation, so a hide or destroy never sees layout_2 set without wm.
        wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(layout_2, params);
            // watching must be true before the thread starts, or its loop would exit at once.
            watching = true;
            watchTopActivity(this);
        }
        catch(IllegalArgumentException | IllegalStateException iae) {
            debugAppend(getTimeStamp() + "### EXCEPTION!!! showNoInfoMsg section");
        }
    }


    /**
     * Stops the watcher by clearing watching, then removes any overlay still held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The watcher reads this volatile flag at the top of each loop pass, so it ends within
        // about one sleep period.
        watching = false;

        debugAppend(getTimeStamp() + "-> DESTROYING, hiding View...\n");

        // layout_2 is null here after a hide, so the view is only removed when the service is
        // destroyed by other means.
        if(layout_2 != null) {
            try {
                // Throws if the watcher had already removed the view or the view was never
                // attached. Both cases are only logged.
                wm.removeView(layout_2);
            }
            catch(IllegalArgumentException | IllegalStateException iae) {
                debugAppend(getTimeStamp() + "### EXCEPTION!!! destroy() method");
            }

            // Cleared so no later runnable re-adds or removes a view from a destroyed service.
            layout_2 = null;
        }
    }



    /**
     * Sleeps delay milliseconds on a new thread, then posts mShowContactPage, so the lookup and
     * launch run on the main thread. An interrupt during the sleep skips the post.
     */
    private void fireShowContactPage(int delay) {
        contactPageThread = new Thread() {
            public void run() {
                try {
                    // delay is a parameter that is never reassigned, so the anonymous class can
                    // capture it.
                    sleep(delay);
                    mHandler.post(mShowContactPage);
                } catch (InterruptedException e) {
                }
            }
        };

        contactPageThread.start();
    }

    /**
     * Polls the top activity once a second. It posts a hide when something other than the in-call
     * screen is on top and a show when the in-call screen returns. It posts only on changes, so
     * the view is not added or removed twice in a row.
     */
    private void watchTopActivity(final Context context) {

        // Each call starts a new thread and replaces the watcherThread reference. All such threads
        // stop when watching is cleared.
        watcherThread = new Thread() {
            public void run() {

                // scan the top activity every second, and if it's not in my whitelist
                // (just com.android.phone.InCallScreen) then hide the caller info.
                int myDelay=1000; // 1 second default delay.

                // Starts as false because the overlay was just added, so the first pass that sees
                // another activity on top removes it.
                boolean hidden = false;

                String className;

                // The ActivityManager comes from the context passed in, here the service itself.
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // The loop checks the volatile watching flag before each pass.
                while(watching) {
                    try {
                        // getRunningTasks(1) returns at most the single top task; its topActivity
                        // class name is compared against the one allowed screen.
                        className = am.getRunningTasks(1).get( 0 ).topActivity.getClassName();

                        // Re-adds the view only if this thread had hidden it earlier, so the view
                        // is never added while already shown.
                        if("com.android.phone.InCallScreen".equals(className)) {
                            if(hidden) {
                                hidden = false;
                                mHandler2.post(mShowDetails);
                            }
                        }
                        else {
                            // Removes the view only when it is currently shown by this thread's
                            // account, so repeated polls do not remove it again.
                            if(!hidden) {
                                hidden = true;
                                mHandler2.post(mHideDetails);
                            }
                        }

                        // An interrupt during the sleep ends the loop at once, as clearing
                        // watching does at the next pass.
                        sleep(myDelay);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };

        watcherThread.start();
    }

    /**
     * Looks the contact up again from lastRealNumber, because number may have been overwritten by
     * a later intent with a blank value. A blank or null id means no matching contact, so nothing
     * opens.
     */
    private void showContactPage() {
        ContactAPI capi = new ContactAPI();
        capi.setCr(getContentResolver());
        String id = capi.doPhoneLookup(lastRealNumber);
        if(id != null && id.trim().length() > 0) {
            capi.showContactPage(id, getApplicationContext());
        }
    }

    /**
     * Re-adds the held view with the current params. If the view is already attached or the window
     * cannot be added, the exception is only logged.
     */
    protected void watchShowDetails() {
        if(layout_2 != null) {
            try {
                wm.addView(layout_2, params);
            }
            catch(IllegalArgumentException | IllegalStateException iae) {
                debugAppend(getTimeStamp() + "### EXCEPTION!!! watchShowDetails() method");
            }
        }
    }

    /**
     * Removes the view but keeps the layout_2 reference, so watchShowDetails can add the same view
     * back later.
     */
    protected void watchHideDetails() {
        if(layout_2 != null) {
            try {
                wm.removeView(layout_2);
            }
            catch(IllegalArgumentException | IllegalStateException iae) {
                debugAppend(getTimeStamp() + "### EXCEPTION!!! watchHideDetails() method");
            }
        }
    }

    /**
     * Appends to debug.log in the app's private files only when dbgLog is on. The file is opened
     * with MODE_APPEND and closed for every line, and write errors are ignored.
     */
    public void debugAppend(String sAddLine) {
        if(dbgLog) {
            try {
                // The file is opened by name in the app's private files directory, the same file
                // that checkDebugSetting measures through getFilesDir.
                FileOutputStream trace = getBaseContext().openFileOutput("debug.log", Context.MODE_APPEND);
                trace.write(sAddLine.getBytes());
                trace.close();
            }
            catch (IOException ioe1) { // don't shout. Just live with the logging only partially working.
            }
        }
    }

    /**
     * Returns an empty string when debugging is off, so callers can build log text without
     * checking dbgLog. The "HH" pattern gives a 24-hour clock.
     */
    public String getTimeStamp() {
        String ts = "";
        if(dbgLog) {
            // The pattern yields the date, a space, the time, and a trailing "> " that separates
            // the stamp from the log text.
            ts = DateFormat.format("yyyy-MM-dd HH:mm:ss> ", new Date()).toString();
        }
        return ts;
    }

    /**
     * When debugging is on and debug.log has grown past 15000 bytes, posts notification id 2,
     * which opens DebugReporter when tapped. It runs on each start, so the notification is posted
     * again on every later call while the file stays large.
     */
    protected void checkDebugSetting() {
        if(dbgLog) {
            File file = new File(getFilesDir() + "/debug.log");
            // File.length returns 0 for a missing file, so no notification appears before anything
            // has been logged.
            long fileSize = file.length();

            // Is file larger than 15 kb ?
            if(fileSize > 15000) {
                int icon = R.drawable.icon;
                CharSequence tickerText = res.getString(R.string.notDebuggingCompleteTitle);
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);

                //make it disappear after touched
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                Context context = getApplicationContext();
                CharSequence contentTitle = res.getString(R.string.notDebuggingCompleteTitle);
                CharSequence contentText = res.getString(R.string.notDebuggingCompleteDesc);
                Intent notificationIntent = new Intent(this, DebugReporter.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

                // Using the fixed id 2 makes each repost replace the earlier debug notification
                // instead of stacking a new one.
                mNotificationManager.notify(2, notification);
            }

        }
    }
}
