package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Account bound to the game server: login, registration, session handling
 * and data stored on the server.
 */
public abstract class AccountSession extends Analytics {
    private static final byte[] keyPrefixBytes;
    private static final String keyPrefix;
    private static final String presetLoginKey;
    private static final String presetPasswordKey;
    private static final String urlDataKey;
    private static final String urlUsersKey;
    private static final String urlSessionKey;
    private static final String urlSocialKey;
    private static final String urlShopKey;
    private static final String urlExtraKey;
    private static final String urlChLoginKey;
    private static final String systemKey;
    private static final String infoKey;
    private static final String editPassKey;
    private static final String achievementsEnabledKey;
    private static final String recordsEnabledKey;
    private static final String dataReadKey;
    private static final String dataWriteKey;
    private static final String smsKey;
    private static final String olcrdKey;
    private static final String modeKey;
    private static final String getMethodKey;
    private static final String enabledKey;
    private static final String pcodeEnterKey;
    private static final String pcodeGetKey;
    private static final String emailKey;
    private static final String phoneKey;
    private static final String loggedInFlagKey;
    static final String loginKey;
    static final String passwordKey;
    private static final String accountSeedKey;
    private static final String userIdKey;
    private static final byte[] listAction;
    private static final byte[] dataAction;
    private static final byte[] uploadAction;
    private static final byte[] slotGetAction;
    private static final byte[] slotPutAction;
    private static final byte[] recordSubmitAction;
    private static final byte[] tableAction;
    private static final byte[] levelActionB;
    private static final byte[] levelActionA;
    private static final byte[] priceAction;
    private static final byte[] achievementsAction;
    private static final byte[] getAchievementsAction;
    private static final byte[] registerAction;
    private static final byte[] claimAction;
    private static final byte[] statusAction;
    private static final byte[] deviceAction;
    private static final byte[] pingAction;
    private static boolean online;
    private static long flagBits;
    private static byte authLevel;
    private static String urlData;
    private static String urlMain;
    private static String urlSessionBase;
    private static String urlSocial;
    private static String urlShop;
    private static String urlChLogin;
    private static String systemId;
    private static boolean hasPresetCredentials;
    private static String httpMethod;
    private static String presetLogin;
    private static String presetPassword;
    static String savedLogin;
    private static final Object sessionLock;
    static final Object loginLock;
    static final Object accountLock;
    private static boolean helloSent;
    private static String deviceSessionKey;
    private static String pairCheckKey;
    boolean sessionEstablished = false;
    private boolean registrationMode = true;
    long loginTimeDelta = -1L;
    private boolean touched = false;
    private boolean needsCredentials = true;
    private String pendingLogin = null;
    String authMode = "session";

    static {
        String[][] reservedPairs = {{"", ""},
                {"", ""},
                {"", ""}, {"", ""},
                {"", ""}};
        keyPrefixBytes = new byte[]{};
        keyPrefix = new String(keyPrefixBytes);
        presetLoginKey = keyPrefix + "";
        presetPasswordKey = keyPrefix + "";
        urlDataKey = keyPrefix + "";
        urlUsersKey = keyPrefix + "url_users";
        urlSessionKey = keyPrefix + "url_sess";
        urlSocialKey = keyPrefix + "";
        urlShopKey = keyPrefix + "";
        urlExtraKey = keyPrefix + "";
        urlChLoginKey = keyPrefix + "url_ch_login";
        systemKey = keyPrefix + "";
        infoKey = keyPrefix + "info";
        editPassKey = keyPrefix + "edpass";
        achievementsEnabledKey = keyPrefix + "";
        recordsEnabledKey = keyPrefix + "";
        dataReadKey = keyPrefix + "";
        dataWriteKey = keyPrefix + "";
        smsKey = keyPrefix + "sms";
        olcrdKey = keyPrefix + "olcrd";
        modeKey = keyPrefix + "mode";
        getMethodKey = keyPrefix + "get";
        enabledKey = keyPrefix + "";
        pcodeEnterKey = keyPrefix + "pcode_enter";
        pcodeGetKey = keyPrefix + "pcode_get";
        emailKey = "" + CryptoUtil.decode(new byte[]{}, true);
        phoneKey = "" + CryptoUtil.decode(new byte[]{}, true);
        loggedInFlagKey = "" + CryptoUtil.decode(new byte[]{}, true);
        loginKey = "" + CryptoUtil.decode(new byte[]{}, true);
        passwordKey = "" + CryptoUtil.decode(new byte[]{}, true);
        accountSeedKey = "" + CryptoUtil.decode(new byte[]{}, true);
        userIdKey = "" + CryptoUtil.decode(new byte[]{}, true);
        listAction = new byte[]{};
        dataAction = new byte[]{};
        uploadAction = new byte[]{};
        slotGetAction = new byte[]{};
        slotPutAction = new byte[]{};
        recordSubmitAction = new byte[]{};
        tableAction = new byte[]{};
        levelActionB = new byte[]{};
        levelActionA = new byte[]{};
        priceAction = new byte[]{};
        achievementsAction = new byte[]{};
        getAchievementsAction = new byte[]{};
        registerAction = new byte[]{};
        claimAction = new byte[]{};
        statusAction = new byte[]{};
        deviceAction = new byte[]{};
        pingAction = new byte[]{};
        byte[] reservedBytes = {};
        online = false;
        flagBits = 0L;
        authLevel = 1;
        urlData = null;
        urlMain = null;
        urlSessionBase = null;
        urlSocial = null;
        urlShop = null;
        urlChLogin = null;
        systemId = null;
        hasPresetCredentials = false;
        httpMethod = "";
        presetLogin = null;
        presetPassword = null;
        savedLogin = null;
        sessionLock = new Object();
        loginLock = new Object();
        accountLock = new Object();
        byte[] moreReservedBytes = {};
        helloSent = false;
        deviceSessionKey = new String(new byte[]{});
        pairCheckKey = new String(new byte[]{});
    }

    /**
     * Submits the local score of a table to the server.
     *
     * @param table score table name
     * @return the four values returned by the server, or null
     */
    private int[] submitRecord(String table) throws ServerException {
        int[] data = null;
        if (!hasFlag(2L)) {
            throwIfError(1002);
        }
        if (online) {
            while (!isSessionActive()) {
                logIn();
            }
        }
        byte[] request;
        try {
            String login;
            if (isSessionActive()) {
                login = getLogin();
            } else {
                login = getDeviceId();
            }
            int recordId = getInt("" + table, 0);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(4);
            out.writeInt(Network.getLevel());
            out.writeUTF(table);
            out.writeUTF(login);
            out.writeInt(((ScoreAccount) this).getScore(table));
            out.writeInt(recordId);
            out.writeUTF(CryptoUtil.Digest.hex(CryptoUtil.digest(table + Network.getLevel() + login + ((ScoreAccount) this).getScore(table) + recordId, false)));
            out.close();
            request = buffer.toByteArray();
        } catch (Exception ex) {
            throwIfError(1980);
            request = null;
        }
        DataInputStream in = openStream(urlMain, recordSubmitAction, "" + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(request))), online ? 1 : 2);
        try {
            String[] fields = CryptoUtil.split(in.readUTF(), '|');
            if (fields.length >= 4) {
                data = new int[4];
                for (int i = 0; i < 4; i++) {
                    data[i] = Integer.parseInt(fields[i]);
                }
                if (data[0] > 0) {
                    putInt("" + table, data[0], false);
                    notifyChanged();
                }
            } else {
                throwIfError(9);
            }
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        if (data != null) {
            putBool("" + table, true, false);
        }
        CryptoUtil.logEvent(new String(new byte[]{}));
        return data;
    }

    /**
     * Gets a score table.
     *
     * @return rows of four fields each
     */
    private String[][] fetchTable(String table, int topOffset, int topCount, int aboveCount, int belowCount) throws ServerException {
        if (!hasFlag(2L)) {
            throwIfError(1002);
        }
        int recordId = getInt("" + table, 0);
        DataInputStream in = openStream(urlMain, tableAction,
                new StringBuilder("&table_id=").append(table).append("&top_offset=").append(topOffset).append("&top_count=")
                .append(topCount).append(recordId > 0 ? "&record_id=" + recordId : "").append("&above_count=").append(aboveCount)
                .append("&below_count=").append(belowCount).toString(), online ? 1 : 2);
        String[][] dataTable = null;
        try {
            int n = readLength(in);
            dataTable = new String[n][];
            for (int i = 0; i < n; i++) {
                String[] fields = CryptoUtil.split(CryptoUtil.replace(in.readUTF(), "", ""), '|');
                if (fields.length >= 4) {
                    dataTable[i] = new String[4];
                    for (int j = 0; j < 4; j++) {
                        dataTable[i][j] = fields[j];
                    }
                } else {
                    throwIfError(9);
                }
            }
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return dataTable;
    }

    private void syncAll() throws ServerException {
        while (!isSessionActive()) {
            logIn();
        }
        synchronized (sessionLock) {
            AccountSession another;
            synchronized (dataLock) {
                notifyChanged();
                another = Accounts.create();
                another.setIdentity(getIdentity());
                another.copyFrom(this);
                if (sessionEstablished) {
                    another.sessionEstablished = true;
                }
            }
            if (another.loadAchievements()) {
                mergeBits(another.snapshotBits());
                synchronized (dataLock) {
                    notifyChanged();
                }
            }
            CryptoUtil.sleep(100L);
            saveAchievements();
            try {
                if (hasFlag(1L) && !getBool("", false)) {
                    fetchAchievements();
                    notifyChanged();
                }
                if (hasFlag(2L)) {
                    String[] tables = getTableNames();
                    for (int i = 0; i < tables.length; i++) {
                        if (!getBool("" + tables[i], false) && ((ScoreAccount) this).getScore(tables[i]) > 0) {
                            submitRecord(tables[i]);
                        }
                    }
                }
            } catch (Exception err) {
            }
            CryptoUtil.logEvent(new String(new byte[]{}));
        }
    }

    final boolean verifyPairing(boolean standalone) {
        boolean pairOK = false;
        if (Network.hasFlag(pairCheckKey, false)) {
            pairOK = true;
        } else {
            String secret = null;
            try {
                secret = fetchDeviceSession(true, true);
            } catch (Exception err) {
            }
            if (secret != null) {
                try {
                    long timestamp = System.currentTimeMillis() ^ CryptoUtil.random(111111, 999999);
                    String deviceId = deviceId();
                    String key = CryptoUtil.hash(timestamp + deviceId + Network.getMinor() + Network.getMajor());
                    String data = CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(CryptoUtil.encrypt(secret, key))));
                    String postText = new StringBuilder("&subaction=").append("pair_check").toString() + "&timestamp=" + timestamp;
                    String postWithData = postText + "&data=" + data;
                    String postWithDevice = postWithData + "&device_id=" + deviceId;
                    DataInputStream is = openConnection(urlMain, deviceAction, postWithDevice, 2, 2, 2);
                    Hashtable values = new Hashtable();
                    try {
                        byte[] encrypted = new byte[readLength(is)];
                        is.readFully(encrypted);
                        String textData = CryptoUtil.decrypt(encrypted, CryptoUtil.hash(timestamp + deviceId + Network.getMinor() + Network.getMajor() + secret));
                        if (textData != null && textData.length() > 0) {
                            String[] keyValues = CryptoUtil.split(textData, ';');
                            for (int i = 0; i < keyValues.length; i++) {
                                try {
                                    String[] keyValue = CryptoUtil.split(keyValues[i], '=');
                                    values.put(keyValue[0].trim(), keyValue[1].trim());
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        }
                        applyAccountData(is);
                    } catch (Exception err) {
                        throwIfError(9);
                    } finally {
                        CryptoUtil.close(is);
                    }
                    if (values.size() > 0) {
                        CryptoUtil.dispatch(new PairingHandler(this), values);
                    }
                } catch (ServerException e) {
                    if (e.getCode() == 18) {
                        Network.setFlag(pairCheckKey, true);
                        pairOK = true;
                        Network.saveProperties();
                    } else {
                        pairOK = false;
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        return pairOK;
    }

    final void onLoginDone() {
        putBool(loggedInFlagKey, true, false);
        sessionEstablished = true;
        registrationMode = false;
        notifyChanged();
        String[] credentials;
        synchronized (loginLock) {
            credentials = new String[]{getLogin(), getString(passwordKey)};
        }
        if (online && authLevel != 2 && !hasPresetCredentials && TextDecoder.getBool("lib.use_lycp", true)) {
            CredentialStore.save(credentials);
        }
        if (!touched && Accounts.getActive() == this) {
            CryptoUtil.dispatch(new DeferredResult(2), this);
        }
        if (authMode != null) {
            String registerEvent = new String(new byte[]{});
            String loginEvent = new String(new byte[]{});
            CryptoUtil.trackEvent(!"reg".equals(authMode) ? loginEvent : registerEvent,
                    new StringBuilder().append(getLogin()).append("reg".equals(authMode) ? "" : "," + authMode).toString());
        }
    }

    /**
     * Posts and receives data, re-authorizing and retrying where the error allows it.
     *
     * @return input stream with the response data, or null if no URL was given
     */
    private final DataInputStream openConnection(String serviceUrl, byte[] actionBytes, String parameters, int passwordMode, int sessionPolicy, int lockMode) throws ServerException {
        if (!online && actionBytes != tableAction && actionBytes != recordSubmitAction) {
            throwIfError(1002);
        }
        boolean allowRegistration = pingAction.equals(actionBytes);
        NetworkLock lock = null;
        // -999 means "try again"
        int exitCode = -999;
        try {
            if (lockMode == 1 || lockMode == 0 && TextDecoder.getBool("", false)) {
                lock = CryptoUtil.acquireLock();
            }
            boolean askMode = true;
            boolean loginNeeded = false;
            for (int attempt = 0; exitCode == -999 && attempt++ < 50; ) {
                try {
                    authMode = "session";
                    if (allowRegistration || sessionPolicy == 1 && !isSessionActive()) {
                        if (!online) {
                            throwIfError(1002);
                        }
                        if (!hasPresetCredentials) {
                            allowRegistration = true;
                        } else {
                            needsCredentials = false;
                        }
                        if (hasPresetCredentials && !isSessionActive() && getLogin() == null && getString(passwordKey) == null) {
                            resetCredentials();
                        }
                        if (allowRegistration) {
                            if (askMode) {
                                if (!isSessionActive() && !hasPresetCredentials && !loginNeeded) {
                                    String message = hasFlag(512L) ? TextDecoder.getText(TextDecoder.INFO_PROMPT) : TextDecoder.getText(TextDecoder.TITLE);
                                    int choice = CryptoUtil.showChoice(TextDecoder.getText(TextDecoder.TITLE), message,
                                            new String[]{},
                                            TextDecoder.getText(TextDecoder.BUTTON_OK), TextDecoder.getText(TextDecoder.BUTTON_CANCEL));
                                    if (choice < 0) {
                                        throwIfError(1001);
                                    } else {
                                        registrationMode = choice == 1;
                                    }
                                } else {
                                    registrationMode = false;
                                }
                            }
                            if (!ensureLoggedIn(loginNeeded)) {
                                // aborted by user
                                throwIfError(1001);
                            }
                        }
                        synchronized (sessionLock) {
                            String session;
                            try {
                                session = getSessionToken(false);
                            } catch (Exception err) {
                                if (!registrationMode) {
                                    CryptoUtil.trackEvent(new String(new byte[]{}),
                                            getLogin() + ",-1");
                                }
                                throw err;
                            }
                            if (session == null) {
                                throw new Exception("sess err 22");
                            }
                            if (registrationMode) {
                                authMode = "reg";
                                registerAccount(session);
                            } else {
                                authMode = "manual";
                                restoreAchievements(session);
                            }
                        }
                    }
                    String sessionData = obtainSession(sessionPolicy);
                    if (serviceUrl == null) {
                        return null;
                    }
                    return openStreamWithSession(serviceUrl, actionBytes, parameters, passwordMode, sessionData);
                } catch (ServerException e) {
                    askMode = false;
                    loginNeeded = false;
                    allowRegistration = false;
                    exitCode = e.getCode();
                    if (exitCode != -999) {
                        switch (exitCode) {
                            case 2:
                            case 3:
                                if (isSessionActive()) {
                                    registrationMode = false;
                                }
                                // fall through
                            case 10:
                                clearSession();
                                allowRegistration = true;
                                if (attempt < 5) {
                                    CryptoUtil.showAlert(TextDecoder.get(TextDecoder.TITLE), errorMessage(exitCode), TextDecoder.get(TextDecoder.BUTTON_OK));
                                    exitCode = -999;
                                }
                                break;
                            case 12:
                            case 15:
                                clearSession();
                                if (attempt < 5) {
                                    exitCode = -999;
                                }
                                break;
                            case 14:
                                if (Network.isRunning()) {
                                    boolean alreadySet = false;
                                    try {
                                        alreadySet = ((IntValue) TextDecoder.getObject(new String(Network.NAMES[4]))).get() > 0;
                                    } catch (Exception ex) {
                                    }
                                    if (!alreadySet) {
                                        TextDecoder.putObject(new String(Network.NAMES[4]), IntValue.of(Math.abs(Network.nextRandom() >> 1)));
                                    }
                                }
                                exitCode = 1;
                                break;
                            case 17:
                                clearSession();
                                allowRegistration = true;
                                loginNeeded = true;
                                exitCode = -999;
                                if (urlChLogin != null && CryptoUtil.showConfirm(TextDecoder.get(TextDecoder.TITLE), TextDecoder.get(TextDecoder.CH_LOGIN_MESSAGE),
                                        TextDecoder.get(TextDecoder.BUTTON_OK), TextDecoder.get(TextDecoder.BUTTON_CANCEL))) {
                                    CryptoUtil.openBrowser(urlChLogin);
                                }
                                needsCredentials = true;
                                break;
                            default:
                                needsCredentials = true;
                                break;
                        }
                    }
                    Thread.yield();
                }
            }
        } catch (Exception err) {
            // reported below as a general failure
        } finally {
            CryptoUtil.releaseLock(lock);
        }
        throwIfError(exitCode == -999 ? -1 : exitCode);
        return null;
    }

    /**
     * Posts data with a session.
     *
     * @return the raw response
     */
    private byte[] requestBytes(String serviceUrl, byte[] actionBytes, String parameters, int passwordMode, String session) throws Exception {
        int noAccount = 0;
        byte[] postData = null;
        int sessionFlag = 1;
        Network.checkState();
        String login;
        if (actionBytes != getAchievementsAction && actionBytes != registerAction) {
            if (actionBytes == claimAction && pendingLogin != null) {
                login = CryptoUtil.urlEncode(pendingLogin);
            } else if (actionBytes == deviceAction && isSessionActive()) {
                login = CryptoUtil.urlEncode(getLogin());
            } else {
                login = null;
            }
        } else {
            login = CryptoUtil.urlEncode(getLogin());
        }
        String password;
        if (passwordMode == 0) {
            password = CryptoUtil.urlEncode(getString(passwordKey));
        } else if (passwordMode == 1) {
            password = sessionPasswordHash();
            if (password == null) {
                throw new Exception("p_err");
            }
        } else {
            password = null;
        }
        String action = actionBytes == null ? "" : "&action=" + new String(actionBytes);
        String post = new StringBuilder().append(login != null && login.length() != 0 ? "login=" + login : "")
                .append(serviceUrl == urlSessionBase ? ""
                : new StringBuilder("&app=").append(CryptoUtil.urlEncode(Network.getAppName())).append("&language=").append(Network.getServerUrl()).append("&uid=")
                .append(Network.identity.getId()).append("&game_id=").append(Network.getLevel()).append(password == null ? "" : "&password=" + password)
                .append((authLevel == 1 ? 0 : sessionFlag) == 0 ? new StringBuilder("").append(isSessionActive() ? readAccountSeed() : noAccount).toString() : "")
                .toString()).append(action).append("").append(systemId == null ? "" : "&system=" + systemId)
                .append(parameters == null ? "" : parameters).toString() + "";
        String query = post + "" + Network.getVersionName() + "&b_port=" + Network.getMajor() + "&b_prod=" + Network.getMinor();
        if (session != null) {
            query = query + "&session=" + session;
        }
        if (query.startsWith("&")) {
            query = query.substring(1);
        }
        if (httpMethod == "GET") {
            serviceUrl = new StringBuilder().append(serviceUrl).append(serviceUrl.indexOf("?") == -1 ? "?" : "&").append(query).toString();
        } else {
            postData = query.getBytes();
        }
        return CryptoUtil.httpRequest(serviceUrl, httpMethod, postData);
    }

    final Object execute(int command, Object argument, Object extra) {
        Object[] args = null;
        try {
            args = (Object[]) argument;
        } catch (Exception e) {}
        Object result;
        try {
            switch (command) {
                case 1:
                    logIn();
                    result = null;
                    break;
                case 2:
                    synchronized (sessionLock) {
                        putValue("", null);
                        saveDataSlot(null, -1);
                        putValue("", "0");
                        result = null;
                        break;
                    }
                case 3:
                    result = fetchData(((Integer) argument).intValue());
                    break;
                case 5:
                    result = loadDataSlot(((Integer) argument).intValue());
                    break;
                case 6:
                    {
                        DataInputStream stream = openStream(urlMain, statusAction, null, 1);
                        try {
                            applyAccountData(stream);
                            result = null;
                            break;
                        } catch (Exception e) {
                            throwIfError(9);
                            result = null;
                            break;
                        }
                    }
                case 7:
                    result = new Integer(fetchPrice(((Integer) argument).intValue()));
                    break;
                case 9:
                    result = fetchTable((String) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
                            ((Integer) args[3]).intValue(), ((Integer) args[4]).intValue());
                    break;
                case 10:
                    result = new Boolean(checkSubscription());
                    break;
                case 11:
                    result = fetchList((String) args[0], (String) args[1], ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
                    break;
                case 12:
                    result = new Boolean(loadAchievements());
                    break;
                case 13:
                    {
                        int level = (Integer) args[0];
                        int levelId = (Integer) args[1];
                        applyAccountData(openStream(urlMain, level == 2 ? levelActionA : levelActionB,
                                new StringBuilder("").append(level)
                                .append(level == 2 ? "&level_id=" + levelId : "").toString(), 1));
                        result = null;
                        break;
                    }
                case 14:
                    submitLoginName();
                    result = null;
                    break;
                case 16:
                    saveAchievements();
                    result = null;
                    break;
                case 17:
                    saveDataSlot((byte[]) args[0], ((Integer) args[1]).intValue());
                    result = null;
                    break;
                case 19:
                    result = submitRecord((String) argument);
                    break;
                case 20:
                    result = fetchAchievements();
                    break;
                case 21:
                    syncAll();
                    result = null;
                    break;
                case 22:
                    {
                        String name = (String) args[0];
                        String description = (String) args[1];
                        byte[] data = (byte[]) args[2];
                        if (!hasFlag(8L)) {
                            throwIfError(1002);
                        }
                        applyAccountData(openStream(urlMain, uploadAction,
                                "&name=" + CryptoUtil.urlEncode(name) + "&description=" + CryptoUtil.urlEncode(description) + "&data="
                                + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(data))), 1));
                        result = null;
                        break;
                    }
                default:
                    throw new IllegalArgumentException(new String(new byte[]{}) + command);
            }
        } catch (ServerException e) {
            result = null;
        }
        switch (result == null ? 0 : command) {
            case 7:
                {
                    ((Integer) result).intValue();
                    break;
                }
            case 10:
                {
                    ((Boolean) result).booleanValue();
                    break;
                }
            case 12:
                {
                    ((Boolean) result).booleanValue();
                    break;
                }
            default:
                break;
        }
        return result;
    }

    static final synchronized void reloginCurrent() {
        Network.checkState();
        AccountSession active = Accounts.getActive();
        synchronized (sessionLock) {
            if (active != null && online && active.isSessionActive() && !active.sessionEstablished) {
                try {
                    active.authMode = "session";
                    active.obtainSession(1);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            return;
        }
    }

    protected AccountSession() {}

    private void logIn() throws ServerException {
        if (isSessionActive() && !hasFlag(64L)) {
            throwIfError(1002);
        }
        openStream(null, pingAction, null, 1);
    }

    private void submitLoginName() throws ServerException {
        if (promptLoginName()) {
            applyAccountData(openStream(urlMain, claimAction, null, 2));
        } else {
            throwIfError(1001);
        }
    }

    private byte[] fetchAchievements() throws ServerException {
        if (!hasFlag(1L)) {
            throwIfError(1002);
        }
        byte[] extraData = snapshotBits();
        DataInputStream in = openStream(urlMain, achievementsAction, "&achievements=" + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(extraData))), 1);
        try {
            byte[] r = new byte[readLength(in)];
            for (int i = 0; i < r.length; i++) {
                r[i] = (byte) in.read();
            }
            mergeBits(r);
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        putBool("", true, false);
        CryptoUtil.logEvent(new String(new byte[]{}));
        return snapshotBits();
    }

    private boolean checkSubscription() throws ServerException {
        boolean positiveBalance = true;
        synchronized (sessionLock) {
            int v = CryptoUtil.parseInt(getValue(""), -1);
            if (v == -1) {
                if (loadDataSlot(-1).length < 4) {
                    positiveBalance = false;
                }
                putValue("", positiveBalance ? "1" : "0");
            } else if (v != 1) {
                positiveBalance = false;
            }
            return positiveBalance;
        }
    }

    private void saveAchievements() throws ServerException {
        synchronized (sessionLock) {
            byte[] backupAchievements = null;
            synchronized (dataLock) {
                try {
                    ByteArrayOutputStream sBuff = new ByteArrayOutputStream();
                    DataWriter s = new DataWriter(sBuff);
                    s.writeInt(version);
                    writeTo(s, true);
                    byte[] currentAchievements = snapshotBits();
                    s.writeInt(currentAchievements.length);
                    s.write(currentAchievements);
                    CryptoUtil.close(s);
                    backupAchievements = sBuff.toByteArray();
                } catch (Exception err) {}
            }
            if (backupAchievements != null) {
                saveDataSlot(backupAchievements, -1);
                putValue("", "1");
            } else {
                throwIfError(11);
            }
        }
    }

    private boolean loadAchievements() throws ServerException {
        boolean restored = false;
        synchronized (sessionLock) {
            byte[] raw = loadDataSlot(-1);
            if (raw.length >= 4) {
                synchronized (dataLock) {
                    try {
                        ByteArrayInputStream sBuff = new ByteArrayInputStream(raw);
                        DataStream s = new DataStream(sBuff);
                        // restore only data not newer than this version
                        if (s.readInt() <= version) {
                            readFrom(s);
                            byte[] b = new byte[s.readInt()];
                            s.readFully(b);
                            mergeBits(b);
                            CryptoUtil.close(s);
                            restored = true;
                        }
                    } catch (Exception err) {}
                }
            }
        }
        return restored;
    }

    final void clearSession() {
        putValue("sess", null);
        sessionEstablished = false;
    }

    private String sessionPasswordHash() throws Exception {
        String token = getSessionToken(false);
        return token != null ? CryptoUtil.Digest.hex(CryptoUtil.digest(token + getString(passwordKey), false)) : null;
    }

    /**
     * Puts the preset credentials in place.
     *
     * @return whether both login and password are set
     */
    private final boolean resetCredentials() {
        boolean complete = false;
        synchronized (loginLock) {
            putString(loginKey, presetLogin, false);
            putString(passwordKey, presetPassword, false);
            registrationMode = false;
            if (getLogin() != null && getLogin().length() > 0 && getString(passwordKey) != null && getString(passwordKey).length() > 0) {
                complete = true;
            }
            return complete;
        }
    }

    private boolean promptLoginName() {
        boolean result = false;
        synchronized (uiLock) {
            try {
                CryptoUtil.setModal(true);
                String hint = TextDecoder.getText(TextDecoder.CLAIM_HINT);
                FormField[] fields = {new FormField(TextDecoder.getText(TextDecoder.LOGIN_LABEL) + "*", getLogin(), true, false, null, Validator.of(5, true), 24)};
                DeferredResult answer = new DeferredResult();
                Network.getTracker().showForm(new FormTitle(hint), null, fields, new FormButton(TextDecoder.getText(TextDecoder.BUTTON_OK), null, null, null),
                        new FormButton(TextDecoder.getText(TextDecoder.BUTTON_CANCEL), null, null, null), answer);
                FormField[] data = (FormField[]) CryptoUtil.awaitResult(answer);
                if (data == null) {
                    return result;
                }
                pendingLogin = data[0].value;
                if (pendingLogin != null && pendingLogin.length() > 0) {
                    return true;
                }
                return false;
            } finally {
                CryptoUtil.setModal(false);
            }
        }
    }

    private int readAccountSeed() {
        return getInt(accountSeedKey, -145044902) ^ 0xf75aca5a;
    }

    private static String deviceId() {
        String id = CryptoUtil.getDeviceId();
        return CryptoUtil.urlEncode(id == null ? "" : id);
    }

    private final DataInputStream openStream(String serviceUrl, byte[] actionBytes, String parameters, int sessionPolicy) throws ServerException {
        return openStreamRetry(serviceUrl, actionBytes, parameters, 2, sessionPolicy, 0);
    }

    private final DataInputStream openStreamRetry(String serviceUrl, byte[] actionBytes, String parameters, int passwordMode, int sessionPolicy, int lockMode) throws ServerException {
        try {
            return openConnection(serviceUrl, actionBytes, parameters, 2, sessionPolicy, lockMode);
        } catch (ServerException e) {
            if (!e.isHandled() && !e.isCancelled()) {
                CryptoUtil.showAlert(TextDecoder.getText(TextDecoder.TITLE), e.getMessage(), TextDecoder.getText(TextDecoder.BUTTON_OK));
            }
            throw e;
        }
    }

    /**
     * Posts and receives data, sending a session.
     *
     * @return input stream positioned after the status code
     */
    private final DataInputStream openStreamWithSession(String serviceUrl, byte[] actionBytes, String parameters, int passwordMode, String session) throws ServerException {
        DataInputStream is;
        try {
            byte[] response = requestBytes(serviceUrl, actionBytes, parameters, passwordMode, session);
            is = new DataInputStream(new ByteArrayInputStream(response));
        } catch (Exception err) {
            throwIfError(-1);
            is = null;
        }
        CryptoUtil.onRequestDone();
        int errorCode;
        try {
            errorCode = is.readInt();
        } catch (Exception err) {
            throwIfError(9);
            errorCode = 0;
        }
        throwIfError(errorCode);
        return is;
    }

    /**
     * Gets the message text for a server error code.
     */
    static final String errorMessage(int code) {
        String text;
        if (code <= 0) {
            text = TextDecoder.get(TextDecoder.UNKNOWN_ERROR);
        } else {
            text = TextDecoder.get("" + code);
        }
        return text == null ? TextDecoder.get(TextDecoder.ERROR_PREFIX) + " " + code : text;
    }

    private String fetchDeviceSession(boolean reconnect, boolean poll) throws ServerException {
        String secret = Network.getProperty(deviceSessionKey);
        if (secret == null) {
            long timestamp = System.currentTimeMillis() ^ CryptoUtil.random(111111, 999999);
            String deviceId = deviceId();
            String signature = CryptoUtil.hash(timestamp + deviceId + (Network.getLevel() << 1) + Network.getMinor() * 3 + Network.getMajor() * 5);
            String postText = "" + timestamp;
            String postWithSignature = postText + new String(new byte[]{}) + signature;
            String postWithDevice = postWithSignature + "&device_id=" + deviceId;
            int lockMode = poll ? 2 : 1;
            DataInputStream is = openConnection(urlMain, deviceAction, postWithDevice, 2, 2, lockMode);
            try {
                secret = is.readUTF();
                applyAccountData(is);
            } catch (Exception e) {
                throwIfError(9);
            } finally {
                CryptoUtil.close(is);
            }
            if (secret != null && secret.length() > 1) {
                Network.setProperty(deviceSessionKey, secret);
                Network.saveProperties();
            } else {
                secret = null;
            }
        }
        return secret;
    }

    /**
     * Reads the server configuration and sets the feature flags.
     */
    static final void applyConfig(int bitsSize, int dataVersion) {
        synchronized (sessionLock) {
            resetState();
            ScoreAccount.setup(bitsSize, dataVersion);
            ScoreAccount.getRegistry().getEntries()[2].setKey(Network.deriveKey(CryptoUtil.parseInt(Network.getAppName(), 13), ((byte[][]) TextDecoder.KEYS)[3]));
            if (Network.isEnabled()) {
                urlData = emptyToNull(TextDecoder.get(urlDataKey));
                urlMain = emptyToNull(TextDecoder.get(urlUsersKey));
                urlSessionBase = emptyToNull(TextDecoder.get(urlSessionKey));
                urlSocial = emptyToNull(TextDecoder.get(urlSocialKey));
                urlShop = emptyToNull(TextDecoder.get(urlShopKey));
                emptyToNull(TextDecoder.get(urlExtraKey));
                urlChLogin = emptyToNull(TextDecoder.get(urlChLoginKey));
                emptyToNull(TextDecoder.get(new String(new byte[]{})));
                savedLogin = emptyToNull(TextDecoder.get(new String(new byte[]{})));
                if (urlMain != null && urlMain.length() > 1) {
                    httpMethod = TextDecoder.getBool(getMethodKey, false) ? "GET" : "POST";
                    if (online = TextDecoder.getBool(enabledKey, false)) {
                        authLevel = (byte) TextDecoder.getInt(modeKey, 1);
                        setFlag(1L, TextDecoder.getBool(achievementsEnabledKey, false));
                        setFlag(4L, TextDecoder.getBool(dataReadKey, false));
                        setFlag(8L, TextDecoder.getBool(dataWriteKey, false));
                        setFlag(16L, emptyToNull(TextDecoder.get(smsKey)) != null);
                        setFlag(32L, TextDecoder.getBool(olcrdKey, false));
                        setFlag(128L, urlSocial != null);
                        setFlag(256L, urlShop != null);
                        setFlag(512L, TextDecoder.getBool(infoKey, false));
                        setFlag(64L, TextDecoder.getBool(editPassKey, false));
                        Network.checkState();
                        setFlag(1024L, TextDecoder.getBool(pcodeEnterKey, false));
                        Network.checkState();
                        setFlag(2048L, TextDecoder.getBool(pcodeGetKey, false));
                        presetLogin = emptyToNull(TextDecoder.get(presetLoginKey));
                        presetPassword = emptyToNull(TextDecoder.get(presetPasswordKey));
                        if (presetLogin != null && presetPassword != null) {
                            hasPresetCredentials = true;
                            setFlag(512L, false);
                        }
                        if (authLevel == 2 && !hasPresetCredentials) {
                            resetState();
                        } else {
                            setFlag(2L, TextDecoder.getBool(recordsEnabledKey, false));
                            systemId = emptyToNull(TextDecoder.get(systemKey));
                        }
                    } else {
                        setFlag(2L, TextDecoder.getBool(recordsEnabledKey, false));
                        systemId = emptyToNull(TextDecoder.get(systemKey));
                    }
                }
            }
            Analytics.onConfigured();
            if (TextDecoder.getBool("", false)) {
                Diagnostics.report((byte) 1, null);
            }
            return;
        }
    }

    private static final void setFlag(long mask, boolean enabled) {
        if (enabled) {
            flagBits |= mask;
        } else {
            flagBits &= 0xffffffffffffffffL ^ mask;
        }
    }

    /**
     * Reads the "key:value;..." account data that ends every response and closes the stream.
     */
    private void applyAccountData(DataInputStream in) {
        synchronized (sessionLock) {
            try {
                String keyValuesString = in.readUTF();
                CryptoUtil.close(in);
                if (keyValuesString != null) {
                    String[] keyValues = CryptoUtil.split(keyValuesString, ';');
                    boolean scoreUpdated = false;
                    for (int i = 0; i < keyValues.length; i++) {
                        try {
                            String[] keyValue = CryptoUtil.split(keyValues[i], ':');
                            if (keyValue.length == 2) {
                                String key = keyValue[0].trim();
                                String value = keyValue[1].trim();
                                putValue(key, value);
                                boolean changed;
                                if (key != null && value != null && isSessionActive()) {
                                    if ("account".equals(key)) {
                                        int s = CryptoUtil.parseInt(getValue("account"), 0);
                                        if (s != readAccountSeed()) {
                                            putInt(accountSeedKey, s ^ 0xf75aca5a, false);
                                            changed = true;
                                        } else {
                                            changed = false;
                                        }
                                    } else if ("user_id".equals(key)) {
                                        int uid = CryptoUtil.parseInt(getValue("user_id"), 0);
                                        if (uid != getUserId()) {
                                            putInt(userIdKey, uid, false);
                                            changed = true;
                                        } else {
                                            changed = false;
                                        }
                                    } else {
                                        if ("login_time_delta".equals(key) && loginTimeDelta == -1L) {
                                            loginTimeDelta = CryptoUtil.parseLong(getValue("login_time_delta"), -1L);
                                        }
                                        changed = false;
                                    }
                                } else {
                                    changed = false;
                                }
                                if (changed) {
                                    scoreUpdated = true;
                                }
                            }
                        } catch (Exception err) {}
                    }
                    if (scoreUpdated) {
                        notifyChanged();
                    }
                }
            } catch (Exception err) {}
            return;
        }
    }

    private void saveDataSlot(byte[] data, int slot) throws ServerException {
        byte[] requestData = data == null ? new byte[0] : data;
        applyAccountData(openStream(urlMain, slotPutAction, "&data=" + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(requestData))) + "&index=" + slot, 1));
    }

    private static boolean hasFlag(long mask) {
        return (flagBits & mask) != 0L;
    }

    /**
     * Reads an element count and checks it against the bytes left in the response.
     */
    private static int readLength(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > in.available()) {
            throw new IOException("length " + n);
        }
        return n;
    }

    private String[] fetchList(String fields, String sort, int offset, int count) throws ServerException {
        if (!hasFlag(4L) && !hasFlag(8L)) {
            throwIfError(1002);
        }
        String params = new StringBuilder("&fields=").append(CryptoUtil.urlEncode(fields)).append("&sort=").append(sort)
                .append(count == 0 ? "" : "&offset=" + offset + "&count=" + count).toString();
        DataInputStream in = openStream(urlData, listAction, params, 1);
        String[] result = null;
        try {
            result = new String[readLength(in)];
            for (int i = 0; i < result.length; i++) {
                result[i] = in.readUTF();
            }
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return result;
    }

    /**
     * Gets the stored session token or requests a new one.
     */
    private String getSessionToken(boolean failOnFirst) throws Exception {
        String token = getValue("sess");
        if (token == null) {
            clearSession();
            byte[] data = requestBytes(urlSessionBase, null, null, 2, null);
            token = new String(data);
            putValue("sess", token);
        }
        return token;
    }

    private byte[] fetchData(int id) throws ServerException {
        if (!hasFlag(4L)) {
            throwIfError(1002);
        }
        DataInputStream in = openStream(urlData, dataAction, "" + id, 1);
        byte[] data = null;
        try {
            data = new byte[readLength(in)];
            in.readFully(data);
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return data;
    }

    /**
     * Shows the login or registration form until valid input is given.
     *
     * @return false if the user cancelled
     */
    private boolean ensureLoggedIn(boolean loginNeeded) {
        synchronized (uiLock) {
            try {
                CryptoUtil.setModal(true);
                while (true) {
                    if (needsCredentials && !hasPresetCredentials) {
                        // the previous form was not accepted
                        CryptoUtil.showAlert(TextDecoder.getText(TextDecoder.TITLE), TextDecoder.getText(TextDecoder.INVALID_INPUT), TextDecoder.getText(TextDecoder.BUTTON_OK));
                    }
                    needsCredentials = false;
                    boolean register = this.registrationMode;
                    String hint = TextDecoder.getText(register ? TextDecoder.REGISTER_HINT : TextDecoder.LOGIN_HINT);
                    boolean lockedLogin = isSessionActive() && !loginNeeded || authLevel == 2;
                    Vector fields = new Vector();
                    Validator loginValidator = Validator.of(register ? 3 : 5, true);
                    fields.addElement(new FormField(TextDecoder.getText(TextDecoder.LOGIN_LABEL) + "*", getLogin(), !lockedLogin, false, null, loginValidator, 24));
                    Validator passwordValidator = Validator.of(register ? 4 : 5, true);
                    fields.addElement(new FormField(TextDecoder.getText(TextDecoder.PASSWORD_LABEL) + "*", getString(passwordKey), true, true, null, passwordValidator, 50));
                    if (register) {
                        fields.addElement(new FormField(TextDecoder.getText(TextDecoder.CONFIRM_LABEL) + "*", "", true, true, null, Validator.of(4, true), 50));
                        fields.addElement(new FormField(TextDecoder.getText(TextDecoder.EMAIL_LABEL), getString(emailKey), true, false, null, Validator.of(2, false), 25));
                        fields.addElement(new FormField(TextDecoder.getText(TextDecoder.PHONE_LABEL), getString(phoneKey), true, false, null, Validator.of(1, false), 12));
                    }
                    FormField[] fields_ = new FormField[fields.size()];
                    for (int i = 0; i < fields_.length; i++) {
                        fields_[i] = (FormField) fields.elementAt(i);
                    }
                    DeferredResult result_ = new DeferredResult();
                    Network.getTracker().showForm(new FormTitle(hint), null, fields_, new FormButton(TextDecoder.getText(TextDecoder.BUTTON_OK), null, null, null),
                            new FormButton(TextDecoder.getText(TextDecoder.BUTTON_CANCEL), null, null, null), result_);
                    FormField[] data = (FormField[]) CryptoUtil.awaitResult(result_);
                    if (data == null) {
                        return false;
                    }
                    synchronized (loginLock) {
                        putString(loginKey, data[0].value, false);
                        putString(passwordKey, data[1].value, false);
                    }
                    if (this.registrationMode) {
                        String emailValue = data[3].value;
                        String email = emailValue != null ? emailValue.trim() : emailValue;
                        String phone = data[4].value;
                        if (phone != null) {
                            phone = phone.trim();
                        }
                        putString(emailKey, email, false);
                        putString(phoneKey, phone, false);
                        boolean loginValid = Validator.of(3, true).validate(getLogin()) == null;
                        boolean passwordValid = Validator.of(4, true).validate(getString(passwordKey)) == null;
                        if (loginValid && passwordValid) {
                            if (!data[1].value.equals(data[2].value)) {
                                CryptoUtil.showAlert(null, TextDecoder.getText(TextDecoder.PASSWORD_MISMATCH), TextDecoder.getText(TextDecoder.BUTTON_OK));
                                continue;
                            }
                            return true;
                        }
                        needsCredentials = true;
                    } else {
                        String login = getLogin();
                        String password = getString(passwordKey);
                        if (login != null && login.length() != 0 && password != null && password.length() != 0) {
                            return true;
                        }
                        needsCredentials = true;
                    }
                }
            } finally {
                CryptoUtil.setModal(false);
            }
        }
    }

    private byte[] loadDataSlot(int index) throws ServerException {
        DataInputStream in = openStream(urlMain, slotGetAction, "&index=" + index, 1);
        byte[] data = new byte[0];
        try {
            data = new byte[readLength(in)];
            in.readFully(data);
            applyAccountData(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return data;
    }

    public static final byte getAuthMode() {
        return authLevel;
    }

    private int fetchPrice(int id) throws ServerException {
        applyAccountData(openStream(urlMain, priceAction, "" + id, 1));
        int price = 0;
        try {
            price = Integer.parseInt(getValue("price"));
        } catch (Exception e) {}
        return price;
    }

    /**
     * Gets the session token and logs in on the server if needed.
     *
     * @param sessionType 2 needs no token, 1 also needs a logged-in session
     */
    private final String obtainSession(int sessionType) throws Exception {
        String token;
        synchronized (sessionLock) {
            token = null;
            if (sessionType != 2) {
                token = getSessionToken(false);
                if (token == null) {
                    throw new Exception("nosses");
                }
            }
            if (sessionType == 1 && !sessionEstablished) {
                if (isSessionActive()) {
                    restoreAchievements(token);
                } else {
                    registerAccount(token);
                }
                if (!sessionEstablished) {
                    throw new Exception("noausses");
                }
            }
        }
        return token;
    }

    /**
     * Fills the account placeholders of a URL template.
     */
    private final String decorateUrl(String text) {
        String s = null;
        if (text != null) {
            s = CryptoUtil.replace(CryptoUtil.replace(new String(text), "", isSessionActive() ? CryptoUtil.urlEncode(getLogin()) : ""), "", isSessionActive() ? CryptoUtil.urlEncode(getString(passwordKey)) : "");
            if (s != null && s.indexOf("") >= 0) {
                String ss = "";
                try {
                    if (isSessionActive()) {
                        ss = sessionPasswordHash();
                    }
                } catch (Exception ex) {}
                s = CryptoUtil.replace(s, "", ss);
            }
            if (s != null && s.indexOf("") >= 0) {
                String ss = "";
                try {
                    if (isSessionActive()) {
                        synchronized (sessionLock) {
                            if (!sessionEstablished) {
                                openConnection(null, null, null, 2, 1, 0);
                            }
                            ss = obtainSession(1);
                        }
                    }
                } catch (Exception ex) {}
                s = CryptoUtil.replace(s, "", ss);
            }
        }
        return s;
    }

    public static final boolean isConfigured() {
        return online;
    }

    private static final String emptyToNull(String text) {
        return text != null && text.trim().length() == 0 ? null : text;
    }

    public static final void resetState() {
        flagBits = 0L;
        online = false;
    }

    private static void throwIfError(int errorCode) throws ServerException {
        if (errorCode != 0) {
            throw new ServerException(errorCode);
        }
    }

    private void restoreAchievements(String session) throws ServerException {
        try {
            byte[] savedData = snapshotBits();
            String s = savedData != null && savedData.length > 0 ? "&get_achievements&achievements=" + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(savedData)))
                    : "&get_achievements";
            DataInputStream in = openStreamWithSession(urlMain, getAchievementsAction, s, 1, session);
            try {
                int size = in.readInt();
                if (size > in.available()) {
                    throwIfError(9);
                }
                if (size > 0) {
                    byte[] newData = new byte[size];
                    for (int i = 0; i < size; i++) {
                        newData[i] = (byte) in.read();
                    }
                    mergeBits(newData);
                }
                onLoginDone();
                applyAccountData(in);
            } catch (Exception e) {
                throwIfError(9);
            }
            return;
        } catch (ServerException ae) {
            if (!ae.isHandled()) {
                CryptoUtil.trackEvent(new String(new byte[]{}),
                        getLogin() + "," + ae.getCode());
            }
            throw ae;
        }
    }

    private void registerAccount(String session) throws ServerException {
        String email = getString(emailKey);
        if (email != null) {
            email = email.trim();
        }
        String phone = getString(phoneKey);
        if (phone != null) {
            phone = phone.trim();
        }
        String s = new StringBuilder().append(email != null && email.length() > 0 ? "&email=" + CryptoUtil.urlEncode(email) : "")
                .append(phone != null && phone.length() > 0 ? "&phone=" + CryptoUtil.urlEncode(phone) : "").toString();
        byte[] savedData = snapshotBits();
        String request = savedData != null && savedData.length > 0 ? s + "&achievements=" + CryptoUtil.urlEncode(new String(CryptoUtil.ByteCodec.encode(savedData))) : s;
        DataInputStream in = openStreamWithSession(urlMain, registerAction, request, 0, session);
        onLoginDone();
        applyAccountData(in);
    }

    static boolean hasPresetCredentials() {
        return hasPresetCredentials;
    }

    static final void resetAll() {
        resetState();
        Analytics.onReset();
    }

    protected static void onInit() {}

    /**
     * Logs in with the credentials kept by the credential store.
     */
    static final synchronized void loginFromStoredCredentials() {
        Network.checkState();
        String[] credentials = CredentialStore.load();
        if (credentials != null) {
            while (!Network.isReady()) {
                CryptoUtil.sleep(30L);
            }
            AccountSession account = Accounts.create();
            synchronized (loginLock) {
                account.setIdentity(new String[]{"-99", ""});
                account.putString(loginKey, credentials[0], false);
                account.putString(passwordKey, credentials[1], false);
            }
            try {
                account.authMode = null;
                account.putBool(loggedInFlagKey, true, false);
                account.obtainSession(1);
            } catch (Exception err) {
                account.putBool(loggedInFlagKey, false, false);
            }
            while (Accounts.getActive() == null) {
                if (!Network.isRunning()) {
                    return;
                }
                CryptoUtil.sleep(30L);
            }
            CryptoUtil.dispatch(new CredentialsRestoredTask(credentials), account);
            return;
        }
    }

    public final String getPassword() {
        return getString(passwordKey);
    }

    public final String getLogin() {
        synchronized (loginLock) {
            return getString(loginKey);
        }
    }

    @Override
    public final byte[] mergeBits(byte[] data) {
        synchronized (dataLock) {
            boolean changed = true;
            if (data != null) {
                try {
                    byte[] current = snapshotBits();
                    for (int i = 0; i < current.length && i < data.length; i++) {
                        if (current[i] != data[i]) {
                            throw new Exception();
                        }
                    }
                    changed = false;
                } catch (Exception e) {}
            }
            if (changed) {
                putBool("", false, false);
            }
            return super.mergeBits(data);
        }
    }

    public final String getEmail() {
        return getString(emailKey);
    }

    public final int getUserId() {
        return isSessionActive() ? getInt(userIdKey, -1) : -1;
    }

    public final boolean isSessionActive() {
        return getBool(loggedInFlagKey, false);
    }

    final void announceHello() {
        synchronized (TextDecoder.HELLO_URL) {
            if (!helloSent && TextDecoder.isOnline() && isSessionActive() && getLogin() != null && TextDecoder.getBool("lib.say_hello", true)) {
                helloSent = true;
                CryptoUtil.openUrl(CryptoUtil.replace(TextDecoder.get(TextDecoder.HELLO_URL), "", getLogin()), true);
            }
            return;
        }
    }

    final synchronized void markTouched() {
        if (!touched) {
            touched = true;
        }
    }

    final String getSavedLogin() {
        return savedLogin != null && savedLogin.length() != 0 ? decorateUrl(savedLogin) : null;
    }

    protected abstract void onReady();
}
