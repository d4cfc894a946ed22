/*
 * Sends the app's account, activation and score requests to a remote service as hand-built XML-RPC
 * style method calls over HTTP POST. Each request runs on an AsyncTask, reduces the single-string
 * reply to an enum in the background, and shows an alert dialog for that enum on the UI thread.
 * All requests share the static fields: one HTTP client and POST object, one pending task that
 * each new request cancels, and one pending form holder. A successful register or login stores the
 * returned access token and chains into activate, which may lead on to addSerialNumber or to a
 * double opt-in retry loop through showDoiAlert; later requests send the stored token. Activation
 * state is kept in shared preferences under is_activated, is_activated_inapp and doi_source.
 */
package de.welbevex.iqvokabeltrainer.core.base.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWSettingsManager;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every member is static, so all callers share the same client, POST object, pending task and
 * pending form holder.
 */
public class ServerManager {
    
    /**
     * Each enum lists the replies that one request tells apart. UNKNOWN is returned both when the
     * reply text matches none of the expected strings and when the request throws an IOException.
     */
    public enum ServerResponseRegister {UNKNOWN, SUCCESS, MAILADREXISTING, SERIALNRWRONG}
    public enum ServerResponseLogin {UNKNOWN, SUCCESS, ACCOUNTWRONG}
    public enum ServerResponseAddSerialNumber {UNKNOWN, SUCCESS, SERIALNRWRONG, PLATTFORMWRONG}
    public enum ServerResponseActivate {UNKNOWN, ISACTIVATED, NOTACTIVATED, PLATTFORMWRONG, SENTDOI}
    public enum ServerResponseSetScores {UNKNOWN, SCORESOK, SCORESNO}
    
    /**
     * Records which flow started an activation check. It picks the register or login texts in
     * activate's dialogs, and its ordinal (REGISTER 0, LOGIN 1) is saved as doi_source when the
     * reply is SENTDOI.
     */
    public enum ActivateSource {REGISTER, LOGIN}
    
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Sent as a positional parameter by register, addSerialNumber and activate.
     */
    private static final String platform = "android";
    
    /**
     * One client and one POST object serve every request. Each doInBackground replaces the entity
     * and the Content-Type header on this shared POST just before executing it.
     */
    private static HttpClient httpclient = new DefaultHttpClient();
    private static HttpPost httppost = new HttpPost("https://api.trainer-backend.example/appservice/AppServiceHandler.ashx");
    
    /**
     * Holds the request in flight. Each public request method cancels it with interruption before
     * starting its own. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only
     * the newest request shows a dialog. Each onPostExecute sets this back to null.
     */
    private static AsyncTask<?, ?, ?> task = null;
    /**
     * The register or unlock form that started a register or login flow. It is set when register
     * or login succeeds. It is cleared, after its clearForm is called, only when activate or
     * addSerialNumber succeeds. Any other outcome leaves it set, so a later success can still
     * clear that form.
     */
    private static Object object = null;
    
    /**
     * Reads the keys mailAddress, password, salutation, firstName, lastName, tosAccepted and
     * serialNumber from params. A missing key reaches escapeXml as null and is sent as the text
     * "null". serverRegister supplies the existing-mail dialog's action and is kept in object
     * until activation succeeds.
     */
    public static void register(final Map<String, String> params, final Activity activity, final ServerRegister serverRegister) {
        // The replaced request's onPostExecute never runs, so its dialogs never appear and it
        // cannot null out the new task.
        if (task != null) task.cancel(true);
        task = new AsyncTask<Void, Void, ServerManager.ServerResponseRegister>() {
            
            @Override
            protected ServerResponseRegister doInBackground(Void... arg0) {
                // The two more specific exceptions caught below are IOException subclasses, so
                // Java requires them to be caught first. All three are only printed, after which
                // the method returns UNKNOWN.
                try {
                    // The call is positional, so order matters: five strings, the tosAccepted text
                    // inside a boolean element, the platform, the language and level resource
                    // strings, and the serial.
                    String xml = "<methodCall><methodName>register</methodName><params>"
                            + "<param><value><string>" + escapeXml(params.get("mailAddress")) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(params.get("password")) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(params.get("salutation")) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(params.get("firstName")) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(params.get("lastName")) + "</string></value></param>"
                            + "<param><value><boolean>" + escapeXml(params.get("tosAccepted")) + "</boolean></value></param>"
                            + "<param><value><string>" + platform + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_language) + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_level) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(params.get("serialNumber")) + "</string></value></param>"
                            + "</params></methodCall>";

                    // The body is encoded as UTF-8, so names with non-ASCII letters keep their
                    // bytes.
                    StringEntity se = new StringEntity(xml, "UTF-8");
                    se.setContentType("text/xml");
                    // The header is set again on every request because the POST object is shared
                    // with the other request methods.
                    httppost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    httppost.setEntity(se);
    
                    // This call blocks the background thread. Network failures arrive as
                    // IOException and are handled below.
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    // convertStreamToString has already joined the lines and removed the XML
                    // declaration and all spaces, so only the fixed one-string envelope is left to
                    // strip. For example,
                    // "<methodResponse><params><param><value><string>ok:T1</string></value></param></params></methodResponse>"
                    // becomes "ok:T1". A reply in any other envelope keeps its tags and ends as
                    // UNKNOWN.
                    String responseString = ServerManager.convertStreamToString(httpresponse.getEntity().getContent()).replaceFirst("<methodResponse><params><param><value><string>"
                            , "").replaceFirst("</string></value></param></params></methodResponse>", "");
                    // Success needs exactly one colon after "ok". "ok:T1" splits into ["ok","T1"],
                    // so T1 is stored. Because split drops trailing empty strings, "ok:" gives a
                    // length of 1, and "ok:a:b" gives 3; both fall through to UNKNOWN.
                    if (responseString.split(":").length == 2 && responseString.split(":")[0].equals("ok")) {
                        // The token must be saved before SUCCESS is returned, because
                        // onPostExecute chains into activate, which reads it back from the
                        // settings.
                        MWSettingsManager.setValue("access_token", responseString.split(":")[1]);
                        return ServerResponseRegister.SUCCESS;
                    } else if (responseString.equals("mailAddressExisting")) {
                        return ServerResponseRegister.MAILADREXISTING;
                    } else if (responseString.equals("serialNumberWrong")) {
                        return ServerResponseRegister.SERIALNRWRONG;
                    } else System.out.println(responseString);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // Reached when the reply matched nothing, after it was printed, or after any
                // caught exception.
                return ServerResponseRegister.UNKNOWN;
            }
            
            // Runs on the UI thread with the enum from doInBackground, and only if this task was
            // not cancelled.
            @Override
            protected void onPostExecute(ServerResponseRegister result) {
                super.onPostExecute(result);
                // Nulling task before the switch matters. SUCCESS calls activate, which stores its
                // new task in this field. Clearing the field afterwards would drop the reference
                // to the running activate request, and a later request could then no longer cancel
                // it.
                ServerManager.task = null;
                AlertDialog.Builder alert;
                switch (result) {
                    case SUCCESS:
                        // The form is held so that activate can clear it once the account turns
                        // out to be activated.
                        ServerManager.object = serverRegister;
                        ServerManager.activate(ActivateSource.REGISTER, activity);
                        break;
                    case MAILADREXISTING:
                        // Dialogs are built on the activity currently in front, taken from
                        // MWActivity. Their texts are read from the activity passed to register.
                        alert  = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_mailAddressExisting_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_mailAddressExisting))
                        .setCancelable(false)
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Anmelden", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The positive button switches the same form holder over to its
                                // unlock view; the negative button only closes the dialog.
                                serverRegister.showServerUnlock();
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    case SERIALNRWRONG:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_serialNumberWrong_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_serialNumberWrong))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    // UNKNOWN (an unmatched reply or a failed request) shows a generic error.
                    default:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_unspecifiedError_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_unspecifiedError))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                }
                
            }
            
        }.execute();
    }
    
    /**
     * Sends the escaped mail and password. SUCCESS stores the token and chains into activate with
     * LOGIN. ACCOUNTWRONG offers a switch to the register form. Anything else shows a generic
     * login error.
     */
    public static void login(final String mail, final String password, final Activity activity, final ServerUnlock serverUnlock) {
        if (task != null) task.cancel(true);
        task = new AsyncTask<Void, Void, ServerResponseLogin>() {

            @Override
            protected ServerResponseLogin doInBackground(Void... params) {
                try {
                    // Only two positional parameters are sent here; platform, language and level
                    // go out later with activate.
                    String xml = "<methodCall><methodName>login</methodName><params>"
                            + "<param><value><string>" + escapeXml(mail) + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(password) + "</string></value></param>"
                            + "</params></methodCall>";

                    StringEntity se = new StringEntity(xml, "UTF-8");
                    se.setContentType("text/xml");
                    httppost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    httppost.setEntity(se);

                    HttpResponse httpresponse = httpclient.execute(httppost);
                    String responseString = ServerManager.convertStreamToString(httpresponse.getEntity().getContent()).replaceFirst("<methodResponse><params><param><value><string>"
                            , "").replaceFirst("</string></value></param></params></methodResponse>", "");
                    // The same single-colon rule as in register applies: "ok:T2" stores T2, while
                    // "ok" or "ok:a:b" ends as UNKNOWN.
                    if (responseString.split(":").length == 2 && responseString.split(":")[0].equals("ok")) { 
                        MWSettingsManager.setValue("access_token", responseString.split(":")[1]);
                        return ServerResponseLogin.SUCCESS;
                    } else if (responseString.equals("accountWrong")) {
                        return ServerResponseLogin.ACCOUNTWRONG;
                    } else System.out.println(responseString);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ServerResponseLogin.UNKNOWN;
            }

            @Override
            protected void onPostExecute(ServerResponseLogin result) {
                super.onPostExecute(result);
                // As in register, task is cleared before the switch so that the activate request
                // started on SUCCESS keeps its reference.
                ServerManager.task = null;
                AlertDialog.Builder alert;
                switch (result) {
                    case SUCCESS:
                        // Kept so that a later successful activation or serial entry can clear
                        // this form.
                        ServerManager.object = serverUnlock;
                        ServerManager.activate(ActivateSource.LOGIN, activity);
                        break;
                    case ACCOUNTWRONG:
                        alert  = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_accountWrong_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_accountWrong))
                        .setCancelable(false)
                        .setNegativeButton("Registrieren", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The negative button leads to the register form of the same
                                // holder; the positive button only closes the dialog.
                                serverUnlock.showServerRegister();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_accountWrong_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    // Covers UNKNOWN, meaning an unmatched reply or a failed request.
                    default:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_unspecifiedError_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_unspecifiedError))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                }
                
            }

        }.execute();
    }
    
    /**
     * Sends the stored access token, the escaped serial, the platform, and the language and level
     * strings. It is reached from the serial-entry dialogs opened by activate's NOTACTIVATED case
     * and by this method's own SERIALNRWRONG case.
     */
    public static void addSerialNumber(final String serial, final Activity activity) {
        if (task != null) task.cancel(true);
        task = new AsyncTask<Void, Void, ServerResponseAddSerialNumber>() {

            @Override
            protected ServerResponseAddSerialNumber doInBackground(Void... params) {
                try {
                    // The token is read from the settings at send time, so it is the one saved by
                    // the latest successful register or login.
                    String xml = "<methodCall><methodName>addSerialNumber</methodName><params>"
                            + "<param><value><string>" + MWSettingsManager.getValue("access_token") + "</string></value></param>"
                            + "<param><value><string>" + escapeXml(serial) + "</string></value></param>"
                            + "<param><value><string>" + platform + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_language) + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_level) + "</string></value></param>"
                            + "</params></methodCall>";

                    StringEntity se = new StringEntity(xml, "UTF-8");
                    se.setContentType("text/xml");
                    httppost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    httppost.setEntity(se);
    
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    String responseString = ServerManager.convertStreamToString(httpresponse.getEntity().getContent()).replaceFirst("<methodResponse><params><param><value><string>"
                            , "").replaceFirst("</string></value></param></params></methodResponse>", "");
                    // Unlike register and login, success here is the bare reply "ok" and carries
                    // no token. A reply such as "ok:x" ends as UNKNOWN.
                    if (responseString.equals("serialNumberWrong")) {
                        return ServerResponseAddSerialNumber.SERIALNRWRONG;
                    } else if (responseString.equals("ok")) {
                        return ServerResponseAddSerialNumber.SUCCESS;
                    } else if (responseString.equals("platformWrong")) {
                        return ServerResponseAddSerialNumber.PLATTFORMWRONG;
                    } else System.out.println(responseString);
                    

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                return ServerResponseAddSerialNumber.UNKNOWN;
            }
            
            @Override
            protected void onPostExecute(ServerResponseAddSerialNumber result) {
                super.onPostExecute(result);
                // Cleared here as in the other requests, so the retry started from the
                // SERIALNRWRONG dialog below finds no pending task to cancel.
                ServerManager.task = null;
                AlertDialog.Builder alert;
                switch (result) {
                    case SUCCESS:
                        // These are the same two preference writes that activate's ISACTIVATED
                        // case makes: is_activated is set and is_activated_inapp is removed.
                        SharedPreferencesUtils.putBoolean(activity, "is_activated", true);
                        SharedPreferencesUtils.remove(MWActivity.getCurrentRunningActivity(), "is_activated_inapp");
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_serialNumberOK_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_serialNumberOK))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                                 // After OK, the front activity is refreshed: first the menu or
                                 // game-selection screen, if it is one of these, then the
                                 // dashboard of its navigation bar. That last step casts the front
                                 // activity to BaseActivity.
                                 if (MWActivity.getCurrentRunningActivity() instanceof MenueActivity)
                                     ((MenueActivity)MWActivity.getCurrentRunningActivity()).updateGUI();
                                 else if (MWActivity.getCurrentRunningActivity() instanceof GameSelectionActivity)
                                     ((GameSelectionActivity)MWActivity.getCurrentRunningActivity()).updateGui();
                                 ((BaseActivity)MWActivity.getCurrentRunningActivity()).getNavigationBar().getDashboard().updateGUI();
                                 
                            }
                        })
                        .create().show();
                        // The pending form from register or login is cleared only on success.
                        // object is then nulled so that no later success clears it again.
                        if (ServerManager.object != null) {
                            if (ServerManager.object instanceof ServerRegister)
                                ((ServerRegister)ServerManager.object).clearForm();
                            else if (ServerManager.object instanceof ServerUnlock)
                                ((ServerUnlock)ServerManager.object).clearForm();
                            ServerManager.object = null;
                            
                        }
                        break;
                    case SERIALNRWRONG:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_serialNumberWrong_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_serialNumberWrong))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                                 
                                 // Reopens the serial-entry dialog. Confirming it sends a new
                                 // addSerialNumber, so the user can keep retrying until a
                                 // different reply arrives or they cancel.
                                 LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                 View alertView = inflater.inflate(de.welbevex.iqvokabeltrainer.core.R.layout.server_add_serial, null);
                                 
                                 final EditText editTextSerial = (EditText) alertView.findViewById(de.welbevex.iqvokabeltrainer.core.R.id.server_add_serial_field);
                                 ViewGroup parent = (ViewGroup) alertView.getParent();
                                 if (parent != null) {
                                     parent.removeView(alertView);
                                 }
                                 
                                 AlertDialog dialogue = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity())
                                 .setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_notActivated_title))
                                 .setView(alertView)
                                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int whichButton) {
                                         // Passes the typed text as it stands, including an empty
                                         // string; the server's reply then decides the next
                                         // dialog.
                                         ServerManager.addSerialNumber(editTextSerial.getText().toString(), activity);
                                     }
                                 }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int whichButton) {
                                         // do nothing
                                     }
                                 }).create();
                                 dialogue.show();
                                 
                            }
                        })
                        .create().show();
                        break;
                    case PLATTFORMWRONG:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_platformWrong_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_platformWrong))
                        .setCancelable(false)
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Kaufen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 // Starts an in-app purchase of the product id taken from the
                                 // resources.
                                 BillingManager.get().buyItem(MWActivity.getCurrentRunningActivity().getString(de.welbevex.iqvokabeltrainer.core.R.string.in_app_product_id));
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    // UNKNOWN shows no dialog here, unlike in the other request methods.
                    default:
                        break;
                }
                
            }

        }.execute();
    }
    
    /**
     * Calls isActivated with the stored token, the platform, and the language and level strings.
     * It runs after register or login succeeds, and again from the retry button of showDoiAlert.
     * source selects the dialog texts and is saved when the reply is SENTDOI.
     */
    public static void activate(final ActivateSource source, final Activity activity) {
        if (task != null) task.cancel(true);
        task = new AsyncTask<Void, Void, ServerResponseActivate>() {

            @Override
            protected ServerResponseActivate doInBackground(Void... params) {
                try {
                    // The method name sent is isActivated, and its replies are matched below as
                    // exact, case-sensitive strings.
                    String xml = "<methodCall><methodName>isActivated</methodName><params>"
                            + "<param><value><string>" + MWSettingsManager.getValue("access_token") + "</string></value></param>"
                            + "<param><value><string>" + platform + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_language) + "</string></value></param>"
                            + "<param><value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_level) + "</string></value></param>"
                            + "</params></methodCall>";

                    StringEntity se = new StringEntity(xml, "UTF-8");
                    se.setContentType("text/xml");
                    httppost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    httppost.setEntity(se);
    
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    String responseString = ServerManager.convertStreamToString(httpresponse.getEntity().getContent()).replaceFirst("<methodResponse><params><param><value><string>"
                            , "").replaceFirst("</string></value></param></params></methodResponse>", "");
                    // "isactivated" and "notactivated" are lower case, while "platformWrong" and
                    // "sentDoubleOptIn" are mixed case; each must match exactly.
                    if (responseString.equals("isactivated"))
                        return ServerResponseActivate.ISACTIVATED;
                    else if (responseString.equals("notactivated")) {
                        return ServerResponseActivate.NOTACTIVATED;
                    } else if (responseString.equals("platformWrong")) {
                        return ServerResponseActivate.PLATTFORMWRONG;
                    } else if (responseString.equals("sentDoubleOptIn")) {
                        return ServerResponseActivate.SENTDOI;
                    } else System.out.println(responseString);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ServerResponseActivate.UNKNOWN;
            }

            @Override
            protected void onPostExecute(ServerResponseActivate result) {
                super.onPostExecute(result);
                // Nulled before the switch, so a request started from these dialogs is the only
                // one tracked in task.
                ServerManager.task = null;
                AlertDialog.Builder alert;
                switch (result) {
                    case ISACTIVATED:
                        // No double opt-in is pending once the account is activated, so doi_source
                        // is dropped before the account is marked activated.
                        SharedPreferencesUtils.remove(activity, "doi_source");
                        SharedPreferencesUtils.putBoolean(activity, "is_activated", true);
                        SharedPreferencesUtils.remove(MWActivity.getCurrentRunningActivity(), "is_activated_inapp");
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(source == ActivateSource.REGISTER ? de.welbevex.iqvokabeltrainer.core.R.string.register_alert_isactivated_title : de.welbevex.iqvokabeltrainer.core.R.string.login_alert_isactivated_title))
                        .setMessage(activity.getResources().getString(source == ActivateSource.REGISTER ? de.welbevex.iqvokabeltrainer.core.R.string.register_alert_isactivated : de.welbevex.iqvokabeltrainer.core.R.string.login_alert_isactivated))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                                 if (MWActivity.getCurrentRunningActivity() instanceof MenueActivity)
                                     ((MenueActivity)MWActivity.getCurrentRunningActivity()).updateGUI();
                                 else if (MWActivity.getCurrentRunningActivity() instanceof GameSelectionActivity)
                                     ((GameSelectionActivity)MWActivity.getCurrentRunningActivity()).updateGui();
                                 ((BaseActivity)MWActivity.getCurrentRunningActivity()).getNavigationBar().getDashboard().updateGUI();
                                 
                            }
                        })
                        .create().show();
                        // Same cleanup as in addSerialNumber: the form held since register or
                        // login is cleared once, and object is nulled.
                        if (ServerManager.object != null) {
                            if (ServerManager.object instanceof ServerRegister)
                                ((ServerRegister)ServerManager.object).clearForm();
                            else if (ServerManager.object instanceof ServerUnlock)
                                ((ServerUnlock)ServerManager.object).clearForm();
                            ServerManager.object = null;
                            
                        }
                        break;
                    case NOTACTIVATED:
                        // Both markers are cleared before the serial-entry dialog opens. object is
                        // left set, so a later successful addSerialNumber still clears the form.
                        SharedPreferencesUtils.remove(activity, "doi_source");
                        SharedPreferencesUtils.remove(activity, "is_activated");
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = inflater.inflate(de.welbevex.iqvokabeltrainer.core.R.layout.server_add_serial, null);
                        
                        final EditText editTextSerial = (EditText) alertView.findViewById(de.welbevex.iqvokabeltrainer.core.R.id.server_add_serial_field);
                        ViewGroup parent = (ViewGroup) alertView.getParent();
                        if (parent != null) {
                            parent.removeView(alertView);
                        }
                        
                        AlertDialog dialogue = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity())
                        .setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_notActivated_title))
                        .setView(alertView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A successful serial entry marks the account activated there,
                                // without another activate call.
                                ServerManager.addSerialNumber(editTextSerial.getText().toString(), activity);
                            }
                        }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).create();
                        dialogue.show();
                        break;
                    case PLATTFORMWRONG:
                        // Both markers are cleared, then the dialog offers the in-app purchase, as
                        // in addSerialNumber's case of the same name.
                        SharedPreferencesUtils.remove(activity, "doi_source");
                        SharedPreferencesUtils.remove(activity, "is_activated");
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_platformWrong_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.login_alert_platformWrong))
                        .setCancelable(false)
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Kaufen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 BillingManager.get().buyItem(MWActivity.getCurrentRunningActivity().getString(de.welbevex.iqvokabeltrainer.core.R.string.in_app_product_id));
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    case SENTDOI:
                        // The ordinal is stored, for example 1 for LOGIN, so the pending opt-in
                        // source persists in preferences. is_activated is removed because the
                        // account is not yet active.
                        SharedPreferencesUtils.putInt(activity, "doi_source", source.ordinal());
                        SharedPreferencesUtils.remove(activity, "is_activated");
                        // The retry button of this alert calls activate again with the same
                        // source.
                        ServerManager.showDoiAlert(source, activity);
                        break;
                    default:
                        // For UNKNOWN, the error texts are chosen by source: register texts for
                        // REGISTER, login texts for LOGIN.
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(source == ActivateSource.REGISTER ? de.welbevex.iqvokabeltrainer.core.R.string.register_alert_unspecifiedError_title : de.welbevex.iqvokabeltrainer.core.R.string.login_alert_unspecifiedError_title))
                        .setMessage(activity.getResources().getString(source == ActivateSource.REGISTER ? de.welbevex.iqvokabeltrainer.core.R.string.register_alert_unspecifiedError : de.welbevex.iqvokabeltrainer.core.R.string.login_alert_unspecifiedError))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                }
                
            }

        }.execute();
    }
    
    /**
     * Each map should hold the keys category, current and max. A missing key yields null, which
     * String.valueOf turns into the text "null" inside the i4 element. An empty list sends an
     * empty outer array.
     */
    public static void setScores(final List<Map<String, Integer>> scores, final Activity activity) {
        if (task != null) task.cancel(true);
        task = new AsyncTask<Void, Void, ServerResponseSetScores>() {

            @Override
            protected ServerResponseSetScores doInBackground(Void... params) {
                try {
                    // The token comes first, followed by one array parameter that holds one inner
                    // array per score entry.
                    String xml = "<methodCall><methodName>setScores</methodName><params>"
                            + "<param><value><string>" + MWSettingsManager.getValue("access_token") + "</string></value></param>"
                            + "<param><value><array><data>";
    
                    // Each entry becomes a five-value array: language, level, category, current
                    // and max. For example, {category=3, current=12, max=20} gives language,
                    // level, <i4>3</i4>, <i4>12</i4> and <i4>20</i4>.
                    for (Map<String, Integer> map : scores) {
                        xml += "<value><array><data>"
                                + "<value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_language) + "</string></value>"
                                + "<value><string>" + activity.getString(de.welbevex.iqvokabeltrainer.core.R.string.CONST_level) + "</string></value>"
                                + "<value><i4>" + String.valueOf(map.get("category")) + "</i4></value>"
                                + "<value><i4>" + String.valueOf(map.get("current")) + "</i4></value>"
                                + "<value><i4>" + String.valueOf(map.get("max")) + "</i4></value>"
                                + "</data></array></value>";
                    }

                    // Closes the outer array and the call. It is appended even when the loop added
                    // nothing.
                    xml += "</data></array></value></param>"
                            + "</params></methodCall>";

                    StringEntity se = new StringEntity(xml, "UTF-8");
                    se.setContentType("text/xml");
                    httppost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    httppost.setEntity(se);
    
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    String responseString = ServerManager.convertStreamToString(httpresponse.getEntity().getContent()).replaceFirst("<methodResponse><params><param><value><string>"
                            , "").replaceFirst("</string></value></param></params></methodResponse>", "");
                    // Only the exact replies "scoresOK" and "scoresNO" are recognised; anything
                    // else is printed and becomes UNKNOWN.
                    if (responseString.equals("scoresOK"))
                        return ServerResponseSetScores.SCORESOK;
                    else if (responseString.equals("scoresNO")) {
                        return ServerResponseSetScores.SCORESNO;
                    } else System.out.println(responseString);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ServerResponseSetScores.UNKNOWN;
            }
            
            @Override
            protected void onPostExecute(ServerResponseSetScores result) {
                super.onPostExecute(result);
                // Nulled on the UI thread before any dialog is shown, as in the other requests.
                ServerManager.task = null;
                AlertDialog.Builder alert;
                switch (result) {
                    case SCORESOK:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_success_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_success))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    // SCORESNO and UNKNOWN show the same error dialog, so the user cannot tell a
                    // refusal from a failed request.
                    case SCORESNO:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_unspecifiedError_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_unspecifiedError))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                    default:
                        alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_unspecifiedError_title))
                        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.scores_alert_sync_unspecifiedError))
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .create().show();
                        break;
                }
            }

        }.execute();
    }
    
    /**
     * Shown for SENTDOI. The negative button only closes the alert. The positive button re-checks
     * activation with the same source, and each further SENTDOI reply shows this alert again. The
     * loop therefore lasts until another reply arrives or the user closes it.
     */
    public static void showDoiAlert(final ActivateSource source, final Activity activity) {
        // Built on the activity currently in front, with texts taken from the activity passed in,
        // as in the request dialogs.
        AlertDialog.Builder alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
        alert.setTitle(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_sendDoubleOptIn_title))
        .setMessage(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_sendDoubleOptIn))
        .setCancelable(false)
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(activity.getResources().getString(de.welbevex.iqvokabeltrainer.core.R.string.register_alert_sendDoubleOptIn_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The new activate call cancels any request still pending in task and replaces it.
                ServerManager.activate(source, activity);
            }
        })
        .create().show();
    }
    
    /**
     * matches() requires the whole string to fit EMAIL_ADDRESS_PATTERN, not just a part of it.
     */
    public static boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    // Escapes characters with special meaning in XML text content
    private static String escapeXml(String value) {
        // "&" must be replaced first, or the "&" inside the entities added by the later
        // replacements would be escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c". A
        // null value becomes the text "null" through String.valueOf.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
	
	/**
	 * Reads the reply line by line into one string, joining lines with no separator. The stream is
	 * closed in finally. A read error is printed, and the text read up to that point is still
	 * returned.
	 */
	private static String convertStreamToString(InputStream is) {
	    // The reader buffers 8192 characters; readLine strips the line endings, which is why the
	    // joined lines touch.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    // The declaration is removed before the spaces because it contains a space itself.
	    // Removing spaces first would turn it into "<?xmlversion=...", which no longer matches, so
	    // it would stay. Every other space in the reply is removed too, including any inside the
	    // returned value.
	    return sb.toString().replace("<?xml version=\"1.0\"?>", "").replaceAll(" ", "");
	}

}
