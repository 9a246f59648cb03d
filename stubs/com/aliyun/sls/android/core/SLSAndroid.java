// Stand-in for the Aliyun SLS Android SDK: keeps the context, configuration, credentials and the
// send-result callback; logs are written locally (files/sls/custom.log, one "type<TAB>json" line each)
// instead of being sent, then the callback gets the result.
package com.aliyun.sls.android.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.OptionConfiguration;
import com.aliyun.sls.android.core.sender.Sender;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SLSAndroid {
    private static Context context;
    private static Configuration configuration;
    private static Credentials credentials = new Credentials();
    private static Sender.Callback callback;

    public static synchronized void initialize(Context ctx, Credentials creds, OptionConfiguration option) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Configuration conf = new Configuration();
        if (option != null)
            option.setup(conf);
        configuration = conf;
        credentials = new Credentials();
        setCredentials(creds);
    }

    public static synchronized void registerCredentialsCallback(Sender.Callback cb) {
        callback = cb;
    }

    /** Merges the non-null fields of creds into the kept credentials. */
    public static synchronized void setCredentials(Credentials creds) {
        if (creds == null)
            return;
        if (creds.instanceId != null) credentials.instanceId = creds.instanceId;
        if (creds.endpoint != null) credentials.endpoint = creds.endpoint;
        if (creds.project != null) credentials.project = creds.project;
        if (creds.accessKeyId != null) credentials.accessKeyId = creds.accessKeyId;
        if (creds.accessKeySecret != null) credentials.accessKeySecret = creds.accessKeySecret;
        if (creds.securityToken != null) credentials.securityToken = creds.securityToken;
        if (creds.networkDiagnosisCredentials != null)
            credentials.networkDiagnosisCredentials = creds.networkDiagnosisCredentials;
    }

    /** Writes one log line; unauthorized when no access key id is set, else ok. */
    public static void send(String type, String log) {
        Sender.Callback cb;
        LogProducerResult result;
        // The file write runs on the calling thread under the class lock, and the callback follows
        // at once; the real SDK hands logs to a producer that sends them in the background.
        synchronized (SLSAndroid.class) {
            if (context == null || !configuration.enableCrashReporter) {
                Log.w("SLSAndroid", "not initialized or crash reporter disabled, log dropped: " + type);
                return;
            }
            File file = logFile(context);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((type + "\t" + log + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e("SLSAndroid", "write log failed", e);
                return;
            }
            cb = callback;
            result = TextUtils.isEmpty(credentials.accessKeyId)
                    ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED : LogProducerResult.LOG_PRODUCER_OK;
        }
        if (cb != null)
            cb.onCall(type, result);
    }

    private static File logFile(Context ctx) {
        return new File(new File(ctx.getFilesDir(), "sls"), "custom.log");
    }

    /** Test hook: the lines logged so far on this install. */
    public static List<String> readCustomLogs(Context ctx) throws IOException {
        File file = logFile(ctx);
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }
}
