/*
 * Sends every mail waiting in the MailQueue table through the Gmail API, one message per row.
 * buildMessage turns a row into a MIME message with an optional attachment, and toGmailMessage
 * encodes it for the API. sendPendingMails decides what happens to each row. A sent row loses its
 * attachment file and its row, a row with bad addresses is dropped unsent, an API error response
 * stops the run, and any other failure keeps the row for the next start.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.MailQueueDao;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.service.BaseIntentService;
import co.torrafen.fiskal.util.Common;

import com.crash.report.ErrorReporter;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import timber.log.Timber;

public class ProcessMailQueueIntentService extends BaseIntentService {
    private Export export;
    private DaoSession daoSession;

    public static void start(Context context) {
        Intent intent = new Intent(context, ProcessMailQueueIntentService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        daoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
        export = new Export(this, daoSession, authService);

        // One credential is built per run and shared by every message in the batch.
        sendPendingMails(LoginAppAuthActivity.buildCredential(this, authService));
    }

    public void sendPendingMails(Credential credential) {
        MailQueueDao mailDao = daoSession.getMailQueueDao();
        List<MailQueue> all = mailDao.loadAll();
        if (all.size() > 0) {
            // sended counts only the messages the API accepted, while count stays the queue size
            // taken at the start.
            int count = all.size(), sended = 0;
            Gmail gmailService = buildGmailService(credential);
            export.showNotification(getString(R.string.Export_saljem_email_podrsci_title),
                    String.format(getString(R.string.Export_1_d_mailova_spremno_za_slanje), count),
                    getString(R.string.Export_saljem_email_podrsci_ticker), true);

            for (MailQueue m : all) {
                try {
                    File file = null;
                    String fileName = null;
                    if (!TextUtils.isEmpty(m.getAttachmentPath())) {
                        file = new File(m.getAttachmentPath());
                        fileName = m.getAttachmentName();
                        // A row without its own attachment name falls back to the file's name on
                        // disk.
                        if (fileName == null)
                            fileName = file.getName();
                    }
                    // "me" is passed as the From address and as the userId of the send call, where
                    // the Gmail API treats it as the authorized account.
                    MimeMessage message = buildMessage(m.getRecipients(), "me", m.getSubject(), m.getBody(), m.getMimeType(), file, fileName);
                    Message gmailmessage = toGmailMessage(message);
                    gmailService.users().messages().send("me", gmailmessage).execute();
                    // The attachment file and the row are removed only after execute returns, so a
                    // failed send keeps both for the next run.
                    if (file != null)
                        file.delete();
                    mailDao.delete(m);
                    FiskalPhoneApplication.getTracker().logFirebaseEvent("SLANJE_PODRSCI_END");
                    sended++;
                } catch (AddressException | IllegalArgumentException e) {
                    Timber.w("Invalid recipients %s", m.getRecipients());
                    ErrorReporter.logException(e);
                    mailDao.delete(m);
                } catch (GoogleJsonResponseException e) {
                    Timber.e(e);
                    ErrorReporter.logException(e);
                    // An API error response clears the stored login flag and the WebView cookies,
                    // then stops the loop, so the rest of the queue waits for a new sign-in.
                    FiskalApplicationBase.mPrefs.setBoolean(R.string.key_google_login, false);
                    CookieSyncManager.createInstance(this);
                    CookieManager.getInstance().removeAllCookie();
                    export.showNotification(getString(R.string.Export_greska_u_slanju_notification), getString(R.string.Export_ponovo_se_prijavi), null, false);
                    break;
                } catch (Exception e) {
                    Timber.e(e);
                    Common.showError(null, e);
                }
            }
            // Example: with 5 rows and 3 sent, the failure notice shows "2"; if all 5 went out,
            // the success notice shows "5".
            if (count > sended) {
                export.showNotification(getString(R.string.Export_greska_u_slanju_notification),
                        String.format(getString(R.string.Export_poslat_cu_kasnije_1_s_mailova_notification), String.valueOf(count - sended)), null, false);
            } else {
                export.showNotification(getString(R.string.Export_slanje_uspjesno_notification),
                        String.format(getString(R.string.Export_uspjesno_poslano_1_s_mailova_notification), "" + sended), null, false);
            }
        }
    }

    public static MimeMessage buildMessage(String to, String from, String subject, String message, String type, File attachment, String filename) throws MessagingException, IllegalArgumentException {
        to = to.replaceAll("\\s+", ",").replaceAll(",+", ",");
        String[] parts = to.split(",");
        for (String part : parts) {
            if (!Patterns.EMAIL_ADDRESS.matcher(part).matches())
                throw new IllegalArgumentException(part);
        }
        Session session = Session.getDefaultInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipients(javax.mail.Message.RecipientType.TO, to);
        email.setSubject(subject);

        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(message, type + "; charset=UTF-8");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        if (attachment != null) {
            messageBodyPart = new MimeBodyPart();
            FileDataSource source = new FileDataSource(attachment);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(filename);
            multipart.addBodyPart(messageBodyPart);
        }

        email.setContent(multipart, type);

        return email;
    }

    public static Message toGmailMessage(MimeMessage email) throws MessagingException, IOException {
        // The whole serialized message is encoded as URL-safe Base64, the form the Gmail API
        // expects in the raw field.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        byte[] rawMessageBytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(rawMessageBytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    private Gmail buildGmailService(Credential credential) {
        return new Gmail
                .Builder(
                AndroidHttp.newCompatibleTransport(),
                JacksonFactory.getDefaultInstance(),
                credential)
                .setApplicationName(getString(R.string.app_name))
                .build();
    }
}
