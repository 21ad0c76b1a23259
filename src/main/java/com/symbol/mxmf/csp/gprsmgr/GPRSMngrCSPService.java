/*
 * Android service that registers a GPRS configuration handler with a framework service and then
 * answers that framework's XML requests. onCreate reads the registration XML from assets and
 * copies the DSD asset to the path that XML names. onStartCommand binds to the framework. On
 * connection the service puts an ETV value into the registration XML, sends it, unbinds and stops
 * itself. The framework later binds through onBind, and each processXML call validates the request
 * and hands it to the recursive processXMLRequest. That method shares the reply state in
 * mResultStr and mResult across its recursion, and its details branches read static carrier and
 * action values held on GPRSCharacteristic.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.mxmf.csp.apnmngr.ApnMngrService;
import com.symbol.tool.getetv.SymbolSecurityManager;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

/**
 * Service implementation for GPRS Characteristics
 *
 */
public class GPRSMngrCSPService extends Service {

    private static final String TAG = "GPRSMngrCSPService";

    private static final String MX_FRAMEWORK_PKG  = "com.symbol.mxmf";
    private static final String MX_FRAMEWORK_SERVICE_CLS = "com.symbol.mxmf.MxFrameworkService";
    /**
     * Asset name of the DSD that onCreate copies out to the path given by the DsdFile parm of the
     * registration XML.
     */
    private static final String CSP_DSD  = "GprsMgr.dsd";
    /**
     * Asset holding the registration XML; its CspMgr inner characteristic supplies the DsdFile
     * path, and its ETV parm is replaced on connection.
     */
    private static final String REGISTER_CSP = "RegisterCSP.xml";

    /**
     * Set to the application context at the start of every processXML call and passed to each
     * characteristic constructor; it is null until the first request arrives.
     */
    Context mContext;


    /**
     * Characteristic type names; processXMLRequest compares them with the requested type after
     * trimming and ignoring case.
     */
    private static String GPRS = "GprsMgr";

    private static String GPRS_DETAILS = "gprs-details";
    private static String ATT_DETAILS = "att-details";
    private static String TMOBILE_DETAILS = "tmobile-details";
    private static String CUSTOM_DETAILS = "custom-details";

    /**
     * Trimmed registration XML read in onCreate; it is null if the asset could not be read.
     */
    private String mRegisterCSPString = null;

    /**
     * Reply being built: it starts as the raw request and is replaced by error documents, query
     * answers or inner replies. Recursive calls overwrite it, which is why the inner loop saves
     * the top-level reply in topResultStr.
     */
    private String mResultStr = "";

    /**
     * The outcome of the latest processXMLRequest call, reset at the start of each call. The inner
     * characteristic loop reads it after each recursive call.
     */
    private int mResult = Characteristic.SUCCESS;
    /**
     * Static value assigned in onCreate; it is only passed through to getETV when registering and
     * is never parsed here.
     */
    private static String smPrivKey;


    /**
     * Set and cleared by mConnection on the main thread; processXML starts the bind but does not
     * wait for this to become non-null.
     */
    public static ApnMngrService mBoundService;
    /**
     * Holds the result of the most recent bindService call for ApnMngrService; onDestroy unbinds
     * only when it is true.
     */
    private boolean  apnBind = false;


    /**
     * Detail handlers, each created anew for every fragment of its type inside processXMLRequest.
     */
    ATTDetailsCharacteristic mATTDetailsCharacteristic;
    TMobileDetailsCharacteristic mTMobileDetailsCharacteristic;
    CUSTOMDetailsCharacteristic mCUSTOMDetailsCharacteristic;

    /**
     * Recreated on every processXML call, so the GPRS parameters of one request never reuse the
     * instance from the previous request.
     */
    GPRSCharacteristic mGPRSCharacteristic;
    GPRSDetailsCharacteristic mGPRSDetailsCharacteristic;




    /**
     * One time initialization code
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before onStartCommand can lead to onServiceConnected, which hands this value
        // to getETV.
        smPrivKey = "EC5ED860DEDDDCECD1DAD5F65A945A2BD1DDDDDDD9DCD85ED87AEC5ED87EDEDDDCDE5EDDDDDC78783B3743C0F45607BCF3AE7E720A3FCEF4295A7E05E0A5689A2FDFAF2FCC2103E0892CB791C9B1DD7E06A07AAC251C0931ADDF21F3C2AEDFE1FC06866B559D4BD3DA038AA1262B4337CB09BEF3C0189306569DA3A14781A9C9A8D5053EA4ACAAE184EA3315B598673A5ECA636C47729612E31507911E97D3DA20B52CACA6694FDD7522B71AE7C05781A5973E0834475E007EFD42CA999D50A67125DAF859F363D9FF160010C7F1B858FD6B33C4D42EA8BA6A56C92116A1D956D1BEAB2AD5F31DDC8D3ECF79B517F9DBDE4BBB56DD0559997DD7DB2640F954B8B1422E8F5A06C934D34923D807D67AFFEABCBD68F35061A5A47B5B4382C2BD0B7DEDAA7EF1BFDEDFDDDCDDDE5EDDDCB4334515A5F1539D5DE86615D7462B3A0136EDFE0C78E45DEDE353C35E999BB1FB803F9D965EB81B5BF9B2731B61A90D90DB273EC426ADFFF97D928DC1987DE07A686FFE7D4F193FCD5307F2378BF3685B84645576BEE6F91860C577E97160F57D4E0F747CDB29D6CF3C581993DF4BC931FF778C8EACF7DBA306B6DEAFAA41C2C7AB7A7660457D4B29E84376EA1CB500C489E6867CF7EF693CABD50CD429F8416575C471EE69533A6936F7735E26001F0D97B68E1FFB338ECBD01AEDCA92C935F9C3A6CA5E8B2445E957659C5CE6A301A868C5858C65664D5F9059DA0504A6E57E132E0571E5E63681CF73AB07871C1B142373FC73780A51FD3C14638E99E03DDE5D5DDC0FF752C4928F6031265EDA50C2F06CE8BAFB7C4AA7FD8DDF393D016DD7BEAA63DE77F1C44B49CD10D62534A54DFC8E45D43D7EE9D32C8D4B57FB85374080FE25D40D8D653D7C642535CE3ED58774ECA2417B7097F9720D023486B63400A30CCC394527411FAEA45E2E89D2F6B177C893317FFD5045373EFBF14F6723C52E71A7DE5D5DDC1B44120EC6883C451BEB8FB1DC4B164444960A6BBEC3D39A9890EC5764252152B0D96BCC67EC4E6547D6DAC4EB7E181406A2C7AC1C3BE51D3DE94E601E5A296368E26258588559CCD16FED464F7151DD1507641A09B9D4B6CCD05E8B81503F43413BC6414A844A3979D40626A5B004A094AB6E0F4414567A5EA2B97D4B2E4BE5DE5D5C8D7EC515917A8FA4CCD6B537560E7163BF368B17E854857C93FE287B6B59293367BD83D6516A1F3158F86125C43C903126C32B77057C5AA6EADEC1BD0A1197A714F707CFFB79CDE1CFC0D47F7FA6F281C8FBE4481485A3768F86A4130E99066E815CC0B8D1798B33D3F18C93444769E7A007E2BD2FEE072B8B94ECE5060BC86BDE5D5CB84504B8A1ADC6BFBB116E2A096170CB51B637C2EFD2584082DCF40B1F67200468D551BF45A96522BE325EAF3E8A0334A0AB3F9015B11D3A62789525B52E70C6476A789CCA49F498CBFF7EA812169E6CD0C9263F20064B57C1076CEAB4745EAED5C086593FF5AF78276D7E31B0CAE4BBF723B4061163DABFEA4E524BD0DA2D1DDE5D5CA31ED995FABEEDF1371207B4E1CC9B709A508F859785A07E9E65E3D8D574B8C6C96D51BF13FDE57032A8487F3DFE9281BE36622761C9CAB48225D517D4FAEF1EFA2C29DE2E280746A2591FF10CA301AACCC8303B65A787931B19707C0FCE6F23C510CE5A27E3AA4DC9CC3789A1A95BBA5085256335AB7F16A7EA9054B894FB10" ;
        // getXml joins trimmed lines with no separator, so the registration XML is held as a
        // single line.
        mRegisterCSPString = getXml(REGISTER_CSP);

        // Only the first fragment under CspMgr is read; its DsdFile parm is the absolute
        // destination path used below.
        String innerString[] = XmlHelper.getXmlStringForInnerCharacteristics(new XmlDoc(mRegisterCSPString),"CspMgr");
       String sDsdFileNameWithPath =  XmlHelper.getParmValue(new XmlDoc(innerString[0]),"DsdFile");

        // Runs during onCreate, which comes before onStartCommand binds and registers, so the file
        // is written before the framework is contacted.
        transferBytes(CSP_DSD ,sDsdFileNameWithPath);
        Log.d(TAG,"onCreate = "+mRegisterCSPString );

    }

    /**
     * Reads an asset line by line, trims each line and concatenates the lines with no newline, so
     * "<a>\n  <b/>" becomes "<a><b/>" while spaces inside a line stay. Any exception is printed
     * and null is returned.
     */
    private String getXml(String fileName) {

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;
            while (true) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line.trim());
            }
            br.close();
            Log.d(TAG, "getXml: >>>>>>>>>>>>>>>sb.toString() = "+sb.toString());

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Copies an asset to an absolute file path in 1024-byte chunks, then sets the file mode. Any
     * failure, including a null path, is only printed, so onCreate carries on either way.
     */
    public void transferBytes(String inputFileName,String sOutputfileName){
        try (InputStream myInput = getAssets().open(inputFileName);
             // Adding the file name
             OutputStream myOutput = new FileOutputStream(sOutputfileName))
        {
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // InputStream.read returns -1 at end of stream; the loop also stops on a zero-length
            // read.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            // Close and clear the Streams
            myOutput.flush();
            // Closed explicitly so the file is complete before chmod runs; try-with-resources
            // closes both streams again on exit.
            myOutput.close();
            myInput.close();
            // Readable by the framework, which loads the DSD from this path; writable by this app only.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", sOutputfileName}).waitFor();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Bind to com.symbol.mxmf.MxFrameworkService
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: flags=" + flags + " startId=" + startId + " intent=" + intent);

        // Every start command binds again; the registration itself is sent from the connection
        // callback, not here.
        bindAidlMxFrameworkService();

        // START_NOT_STICKY means the system does not restart the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Bind to Symbol Framework Service
     */
    private void bindAidlMxFrameworkService() {
        Intent bindServiceIntent = new Intent();
        bindServiceIntent.setComponent(new ComponentName(MX_FRAMEWORK_PKG, MX_FRAMEWORK_SERVICE_CLS));
        // BIND_AUTO_CREATE starts the framework service if it is not running; bindService returns
        // false when the component cannot be found or bound, and then no registration is sent.
        boolean bBind = bindService(bindServiceIntent, mAidlMxFrameworkServiceConnection, Context.BIND_AUTO_CREATE);
        if (bBind) {
            Log.i(TAG, "bindAidlMxFrameworkService:  bindServiceIntent=" + bindServiceIntent);
        } else {
            Log.e(TAG, "bindAidlMxFrameworkService: bBind=" + bBind);
        }
    }

    /**
     * Service connection implementation
     */
    IMxFrameworkService mMxFrameworkService = null;
    /**
     * Connection used only for registration: once connected it sends the registration XML,
     * unbinds, and stops the started service.
     */
    private ServiceConnection mAidlMxFrameworkServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; waitForServiceToBeReady later polls this same
            // field.
            mMxFrameworkService = IMxFrameworkService.Stub.asInterface(service);

            if (mMxFrameworkService != null) {
                Log.d(TAG, "onServiceConnected: Mx framework service is connected");
            }

            String returnValueFromFramework = null;
            try {

                XmlDoc xdRegisterCSPString = new XmlDoc(mRegisterCSPString);
                SymbolSecurityManager ssmgr = new SymbolSecurityManager();
                // The ETV value comes from getETV and is written into the ETV parm of the CspMgr
                // characteristic; changeParmValue returns the document that is sent, leaving
                // mRegisterCSPString as read.
                String sETV = ssmgr.getETV(smPrivKey);
                Log.d(TAG, "ETV value obtained");
                XmlDoc xdNewRegisterCSPString = com.symbol.tool.xmlparser.XmlHelper.changeParmValue(xdRegisterCSPString, "CspMgr", "ETV", sETV);
                String sNewRegisterCSPString = xdNewRegisterCSPString.toString();
                // The framework's reply is only logged; nothing below depends on it.
                returnValueFromFramework = mMxFrameworkService.processXML(sNewRegisterCSPString);

            } catch (RemoteException e) {
            }

            Log.e(TAG, "onServiceConnected: received Mx framework response: returnValueFromFramework=" + returnValueFromFramework);

            // Unbind from service and shut down this CSP service
            unbindService(mAidlMxFrameworkServiceConnection);
            Log.d(TAG, "onServiceConnected: unbindService");
            // stopSelf ends only the started state; while the framework holds a binding through
            // onBind, the service stays alive.
            stopSelf();
            Log.d(TAG, "onServiceConnected: stopSelf");
        }

        // Called when the framework's process goes away; clearing the proxy makes
        // waitForServiceToBeReady wait again.
        public void onServiceDisconnected(ComponentName name) {
            mMxFrameworkService = null;
            Log.e(TAG, "onServiceDisconnected");
        }
    };

    public boolean onUnbind(Intent paramIntent) {
        return super.onUnbind(paramIntent);
    }

    /**
     * Every bind, whatever its intent, receives the same stub instance.
     */
    public IBinder onBind(Intent paramIntent) {
        return mGPRSCSPBinder;
    }

    /**
     * Service implementation
     */
    private final IMxFrameworkService.Stub mGPRSCSPBinder = new IMxFrameworkService.Stub() {
        // Runs processXML, then adds or updates the GprsMgr DSD version to 4.2 in that reply
        // before returning it.
        public String processXmlRequest(String sRequest, Map paramMap) {
            Log.d(TAG, "processXmlRequest: received Mx framework request: sRequest=" + sRequest + ", mapExtra=" + paramMap);

            String result = processXML(sRequest);

            // Add or update the DSD version in the result
            XmlDoc newDsdAppended = XmlHelper.addOrChangeDSDVersion(new XmlDoc(result), GPRS, "4.2");

            return newDsdAppended.toString();
        }


        // Runs on a binder thread. It rebinds ApnMngrService, builds a fresh GPRSCharacteristic,
        // and checks the DSD version before the caller; a request that fails either check never
        // reaches processXMLRequest.
        @Override
        public String processXML(String request) {
            Log.i(TAG, "processXML: received Mx framework request: sRequest=" + request);

            String result;

            mContext = getApplicationContext();

            // Binding is asynchronous, so mBoundService is filled in later on the main thread, not
            // before the request is processed.
            doBindService();

            mGPRSCharacteristic = new GPRSCharacteristic(mContext);

            XmlDoc postDoc = new XmlDoc(request);


            if (!validateDsd(postDoc)) {
                // The error document is built from the request itself, so the caller gets its own
                // XML marked with the failure.
                result = XmlHelper.createCharErrorDoc(postDoc, GPRS, "The DSD version is higher than current supported DSD 4.2").toString();
            } else if (!validateCaller()) {
                result = XmlHelper.createCharErrorDoc(postDoc, GPRS, "Caller is Unauthorized").toString();
            } else {

                // Only types[0] is dispatched; any further top-level characteristic types in the
                // request are not processed.
                String[] types = XmlHelper.getCharacteristicTypes(postDoc);

                result = processXMLRequest(types[0], postDoc, request);


                Log.i(TAG, "processXML Result: " + result);


            }
            return result;

        }
    };

    /**
     * Callback implementation for connection to service
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast holds only when ApnMngrService runs in this process and returns its
            // LocalBinder.
            mBoundService = ((ApnMngrService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    /**
     * Clean up
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ApnMngrService binding that processXML made; the framework connection has
        // already been released in onServiceConnected.
        doUnbindService();
    }

    private void doBindService() {

        // Called on every processXML call with the same connection object; the flag keeps only the
        // latest return value.
        apnBind = bindService(new Intent(this, ApnMngrService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (apnBind) {
            unbindService(mConnection);

        }
    }

    /**
     * Accepts a request with no GprsMgr DSD version, or with one whose float value is at most 4.2.
     * For example "4.10" parses to 4.1 and is accepted, while "4.3" is rejected.
     */
    private boolean validateDsd(XmlDoc postDoc) {
        String supportedDsdVersion = "4.2";
        String csDsdVersion = XmlHelper.getDSDVersion(postDoc, GPRS);
        if (csDsdVersion == null) //if DSD version not included, default to current DSD version
        {
            return true;
        }
        if (Float.valueOf(csDsdVersion).compareTo(Float.valueOf(supportedDsdVersion)) <= 0)
        {
            return true;
        }
        return false;
    }

    private boolean validateCaller() {
        // Called inside the binder transaction of processXML, so this is the uid of the remote
        // caller. getNameForUid returns the package name, and only the framework package matches,
        // ignoring case.
        int uidCaller = Binder.getCallingUid();
        String callerPackage = this.getPackageManager().getNameForUid(uidCaller);
        if (callerPackage.equalsIgnoreCase(MX_FRAMEWORK_PKG)) {
            return true;
        }
        return false;
    }

    /**
     * Recursive dispatcher. strQuery selects the branch, postDoc is the parsed fragment and
     * sRequest is its raw text, which is returned when every step succeeds. For each parameter,
     * SUCCESS resets the reply to sRequest. EXCEPTION replaces the reply and postDoc with the
     * handler's error document and keeps going. ERROR sets mResult to ERROR and returns at once.
     */
    private String processXMLRequest(String strQuery,
                                     XmlDoc postDoc, String sRequest) {
        String[] normalParmNames = null;
        String paramValue;
        int result = Characteristic.SUCCESS;

        mResultStr = sRequest;
        // Reset on every call, recursive ones included, so each inner characteristic starts from
        // SUCCESS; the inner loop reads this value after each call returns.
        mResult = Characteristic.SUCCESS;

        // Blocks for at most 100 polls of 40 ms, about 4 seconds, at every recursion level; its
        // return value is not checked.
        waitForServiceToBeReady();

        // The details branches below read the static GPRS_CARRIER and GPRS_ACTION of
        // GPRSCharacteristic rather than anything in their own fragment, so what an inner
        // characteristic does depends on that shared state at the moment it runs.
        if (strQuery.trim().equalsIgnoreCase(GPRS)) {
            if ((normalParmNames = XmlHelper.getNormalParmNamesByCharacteristic(postDoc, GPRS)) != null) {
                for (int i = 0; i < normalParmNames.length; i++) {
                    try {
                        paramValue = XmlHelper.getParmValue(postDoc, GPRS, normalParmNames[i]);
                        result = mGPRSCharacteristic.handleParameter(normalParmNames[i], paramValue, postDoc);
                        if (Characteristic.SUCCESS == result) {
                            mResultStr = sRequest;
                            mResult = Characteristic.SUCCESS;
                        } else if (Characteristic.EXCEPTION == result) {

                            mResultStr = mGPRSCharacteristic.getLastError();
                            // mResult is left as it was, and the later lookups and
                            // inner-characteristic parsing read this error document instead of the
                            // request.
                            postDoc = new XmlDoc(mResultStr);
                        } else if (Characteristic.ERROR == result) {
                            mResultStr = mGPRSCharacteristic.getLastError();
                            mResult = Characteristic.ERROR;
                            return mResultStr;
                        }

                    } catch (Exception e) {
                        // In this branch any thrown exception ends processing with an unknown
                        // error naming the parameter; the details branches instead record the
                        // error and move on to the next parameter.
                        postDoc = XmlHelper.createCharErrorDoc(postDoc, GPRS, XmlDoc.ERR_UNKNOWN);
                        mResultStr = XmlHelper.createParmErrorString(postDoc, GPRS, normalParmNames[i], normalParmNames[i], XmlDoc.ERR_UNKNOWN);
                        return mResultStr;
                    }
                }
            }

            //#### Inner characteristic processing wrt to the GPRS characteristic ####//

            String[] innerCharTypes = XmlHelper.getInnerCharTypesOneLvl(postDoc, GPRS);
            if (innerCharTypes != null && (!innerCharTypes.equals(""))) {
                // innerString[j] is the XML fragment for innerCharTypes[j]; the two arrays are
                // paired by index.
                String[] innerString = XmlHelper.getXmlStringForInnerCharacteristics(postDoc, GPRS);
                // Saved because the recursive call below overwrites mResultStr.
                String topResultStr = mResultStr;
                for (int j = 0; j < innerCharTypes.length; j++) {
                    // For example, a details fragment that is skipped or succeeds returns its own
                    // text, which equals innerString[j], so the reply falls back to topResultStr.
                    mResultStr = processXMLRequest(innerCharTypes[j], new XmlDoc(innerString[j]), innerString[j]);

                    // Only ERROR stops the loop. An inner characteristic that succeeded or was
                    // skipped returns its own fragment, and the reply goes back to the top-level
                    // one; any other reply is an error document, which is kept for the caller.
                    if (mResult == Characteristic.ERROR) {
                        return mResultStr;
                    } else if (innerString[j].equals(mResultStr)) {
                        mResultStr = topResultStr;
                    } else {
                        topResultStr = mResultStr;
                    }

                }
            }
            //Block to send field information to framework
            String[] queryType = XmlHelper.getParmQueryTypes(postDoc, GPRS);
            String[] queryTypeValue = null;
            if (queryType.length > 0) {
                // Entries for queries other than "Version" stay null in queryTypeValue.
                queryTypeValue = new String[queryType.length];
            }
            if (queryType != null) {
                for (int i = 0; i < queryType.length; i++) {
                    Log.d(TAG, "queryNames queryNames " + queryType[i]);
                    boolean isVersion = queryType[i].equalsIgnoreCase("Version");
                    if (isVersion) {
                        Log.d(TAG, "queryResult isVersion TRUE");

                        PackageInfo pInfo = null;
                        try {
                            String pak = getApplicationContext().getPackageName();
                            pInfo = getApplicationContext().getPackageManager().getPackageInfo(pak, 0);
                            queryTypeValue[i] = pInfo.versionName;
                            Log.d(TAG, "queryResult queryResult " + queryTypeValue[i]);
                            // Built from the whole query and value arrays, and it replaces
                            // whatever reply came before, including one produced by an inner
                            // characteristic.
                            mResultStr = XmlHelper.convertParmQueriesString(postDoc, queryType, queryTypeValue);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //Block to send field information to framework END
        }


        else if (strQuery.trim().equalsIgnoreCase(GPRS_DETAILS)) {
            // When GPRS_ACTION is DELETE_ALL_APN this fragment's parameters are ignored and the
            // reply stays sRequest, so the parent treats it as skipped.
            if (GPRSCharacteristic.DELETE_ALL_APN == GPRSCharacteristic.GPRS_ACTION) {
                // do nothing
            } else {

                mGPRSDetailsCharacteristic = new GPRSDetailsCharacteristic(mContext);

                if ((normalParmNames = XmlHelper.getNormalParmNamesByCharacteristic(postDoc, GPRS_DETAILS)) != null) {
                    for (int i = 0; i < normalParmNames.length; i++) {
                        try {
                            paramValue = XmlHelper.getParmValue(postDoc, GPRS_DETAILS, normalParmNames[i]);
                            result = mGPRSDetailsCharacteristic.handleParameter(normalParmNames[i], paramValue, postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;
                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mGPRSDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);
                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mGPRSDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;
                                return mResultStr;
                            }

                        } catch (Exception e) {
                            // result and mResult are left unchanged and the loop goes on; if a
                            // later parameter returns SUCCESS, the reply resets to sRequest and
                            // this error is dropped.
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, GPRS_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, GPRS_DETAILS, normalParmNames[i], normalParmNames[i], e.getMessage());
                        }
                    }
                }
            }
        } else if (strQuery.trim().equalsIgnoreCase(ATT_DETAILS)) {

            // Runs only when GPRS_CARRIER is ATT and GPRS_ACTION is ADD_REPLACE_APN; otherwise the
            // reply stays sRequest and the parent loop treats the fragment as skipped.
            if ((GPRSCharacteristic.ATT == GPRSCharacteristic.GPRS_CARRIER) && (GPRSCharacteristic.ADD_REPLACE_APN == GPRSCharacteristic.GPRS_ACTION)) {

                mATTDetailsCharacteristic = new ATTDetailsCharacteristic(mContext);

                if ((normalParmNames = XmlHelper.getNormalParmNamesByCharacteristic(postDoc, ATT_DETAILS)) != null) {

                    for (int i = 0; i < normalParmNames.length; i++) {
                        try {
                            paramValue = XmlHelper.getParmValue(postDoc, ATT_DETAILS, normalParmNames[i]);
                            result = mATTDetailsCharacteristic.handleParameter(normalParmNames[i], paramValue, postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;

                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mATTDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);

                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mATTDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;

                                return mResultStr;
                            }

                        } catch (Exception e) {
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, ATT_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, ATT_DETAILS, normalParmNames[i], normalParmNames[i], e.getMessage());
                        }

                    }


                    // result holds the outcome of the last parameter only. If the characteristic
                    // has an empty parameter list, result is still its initial SUCCESS, so
                    // commitAPN is reached with nothing set and refuses the missing access point.
                    if (result == Characteristic.SUCCESS) {
                        try {

                            // Reached only when the last parameter returned SUCCESS; commitAPN
                            // receives postDoc, which an earlier EXCEPTION may have replaced with
                            // an error document.
                            result = mATTDetailsCharacteristic.commitAPN(postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;

                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mATTDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);

                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mATTDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;

                                return mResultStr;
                            }

                        } catch (Exception e) {
                            // Commit failures are reported under the details characteristic, the
                            // one this fragment holds, with a fixed parameter name, and they end
                            // the request.
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, ATT_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, ATT_DETAILS, "error in commitopmode", "error in commitopmode", XmlDoc.ERR_UNKNOWN);
                            mResult = Characteristic.ERROR;
                            return mResultStr;


                        }

                    }
                }
            }
        } else if (strQuery.trim().equalsIgnoreCase(TMOBILE_DETAILS)) {

            // Same pattern as the ATT_DETAILS branch, gated on the T_MOBILE carrier and the
            // ADD_REPLACE_APN action.
            if ((GPRSCharacteristic.T_MOBILE == GPRSCharacteristic.GPRS_CARRIER) && (GPRSCharacteristic.ADD_REPLACE_APN == GPRSCharacteristic.GPRS_ACTION)) {

                mTMobileDetailsCharacteristic = new TMobileDetailsCharacteristic(mContext);

                if ((normalParmNames = XmlHelper.getNormalParmNamesByCharacteristic(postDoc, TMOBILE_DETAILS)) != null) {

                    for (int i = 0; i < normalParmNames.length; i++) {
                        try {
                            paramValue = XmlHelper.getParmValue(postDoc, TMOBILE_DETAILS, normalParmNames[i]);
                            result = mTMobileDetailsCharacteristic.handleParameter(normalParmNames[i], paramValue, postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;

                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mTMobileDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);

                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mTMobileDetailsCharacteristic.getLastError();

                                mResult = Characteristic.ERROR;
                                return mResultStr;
                            }

                        } catch (Exception e) {
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, TMOBILE_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, TMOBILE_DETAILS, normalParmNames[i], normalParmNames[i], e.getMessage());
                        }

                    }
                    // result holds only the last parameter's outcome, so an earlier EXCEPTION does
                    // not stop the commit if the final parameter succeeded.
                    if (result == Characteristic.SUCCESS) {
                        try {

                            result = mTMobileDetailsCharacteristic.commitAPN(postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;

                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mTMobileDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);

                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mTMobileDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;

                                return mResultStr;
                            }

                        } catch (Exception e) {
                            // A thrown commit exception ends the request under TMOBILE_DETAILS
                            // with a fixed parameter name, as in the ATT_DETAILS branch.
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, TMOBILE_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, TMOBILE_DETAILS, "error in commitopmode", "error in commitopmode", XmlDoc.ERR_UNKNOWN);
                            mResult = Characteristic.ERROR;

                            return mResultStr;

                        }

                    }
                }
            }
        } else if (strQuery.trim().equalsIgnoreCase(CUSTOM_DETAILS)) {

            // Same pattern as the ATT_DETAILS branch, gated on the CUSTOM carrier and the
            // ADD_REPLACE_APN action.
            if ((GPRSCharacteristic.CUSTOM == GPRSCharacteristic.GPRS_CARRIER) && (GPRSCharacteristic.ADD_REPLACE_APN == GPRSCharacteristic.GPRS_ACTION)) {

                mCUSTOMDetailsCharacteristic = new CUSTOMDetailsCharacteristic(mContext);

                if ((normalParmNames = XmlHelper.getNormalParmNamesByCharacteristic(postDoc, CUSTOM_DETAILS)) != null) {

                    for (int i = 0; i < normalParmNames.length; i++) {
                        try {
                            paramValue = XmlHelper.getParmValue(postDoc, CUSTOM_DETAILS, normalParmNames[i]);
                            result = mCUSTOMDetailsCharacteristic.handleParameter(normalParmNames[i], paramValue, postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;
                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mCUSTOMDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);
                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mCUSTOMDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;

                                return mResultStr;
                            }
                        } catch (Exception e) {
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, CUSTOM_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, CUSTOM_DETAILS, normalParmNames[i], normalParmNames[i], e.getMessage());
                        }
                    }
                    // As in the other details branches, the commit runs when the last parameter
                    // succeeded or when the fragment had no parameters at all.
                    if (result == Characteristic.SUCCESS) {
                        try {

                            result = mCUSTOMDetailsCharacteristic.commitAPN(postDoc);
                            if (Characteristic.SUCCESS == result) {
                                mResultStr = sRequest;
                                mResult = Characteristic.SUCCESS;
                            } else if (Characteristic.EXCEPTION == result) {

                                mResultStr = mCUSTOMDetailsCharacteristic.getLastError();
                                postDoc = new XmlDoc(mResultStr);
                            } else if (Characteristic.ERROR == result) {
                                mResultStr = mCUSTOMDetailsCharacteristic.getLastError();
                                mResult = Characteristic.ERROR;

                                return mResultStr;
                            }
                        } catch (Exception e) {
                            postDoc = XmlHelper.createCharErrorDoc(postDoc, CUSTOM_DETAILS, XmlDoc.ERR_UNKNOWN);
                            mResultStr = XmlHelper.createParmErrorString(postDoc, CUSTOM_DETAILS, "error in commitopmode", "error in commitopmode", XmlDoc.ERR_UNKNOWN);
                            mResult = Characteristic.ERROR;
                            return mResultStr;
                        }
                    }
                }
            }
        } else {
            // An unknown type gives an unsupported error that uses the type name as the parameter
            // name. mResult stays SUCCESS, so a parent loop keeps this error as its reply and
            // continues.
            postDoc = XmlHelper.createCharErrorDoc(postDoc, GPRS, XmlDoc.ERR_UNSUPPORTED);
            mResultStr = XmlHelper.createParmErrorString(postDoc, GPRS, strQuery, strQuery, XmlDoc.ERR_UNSUPPORTED);
        }
        return mResultStr;
    }

    /**
     * Polls every 40 ms, up to 100 times, until the framework proxy is set. An interrupt skips the
     * increment, so it does not shorten the wait.
     */
    private boolean waitForServiceToBeReady() {
        int nTimeout = 0;
        while (mMxFrameworkService == null && nTimeout < 100) {
            try {
                Log.i(TAG, "waitForServiceToBeReady : Waiting for MX connection...");
                Thread.sleep(40);
                nTimeout++;
            } catch (InterruptedException e) {
            }
        }
        // True once the proxy is set; false after about 4 seconds without a connection.
        return mMxFrameworkService != null;
    }

}
