package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the transfer queue's unsent requests in a file while the app is suspended; load() hands them back once.
 */
public final class PendingRequestStore {
    private static final String FILE_NAME = "pending_requests.json";

    private File file() {
        return new File(MRGSFileManager.getWritableAppPath(MRGService.getAppContext()), FILE_NAME);
    }

    public synchronized void save(List<?> requests) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object request : requests) {
            array.put(((HttpRequest) request).toJson());
        }
        MRGSFileManager.writeFile(array.toString().getBytes(StandardCharsets.UTF_8), file());
    }

    /** The saved requests, oldest first; the file is removed so they are restored once. */
    public synchronized List<HttpRequest> load() {
        List<HttpRequest> result = new ArrayList<>();
        File file = file();
        byte[] data = MRGSFileManager.readFile(file);
        if (data == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                result.add(HttpRequest.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            MRGSLog.error("PendingRequestStore couldn't restore requests", e);
        }
        MRGSFileManager.deleteFileSilently(file);
        return result;
    }
}
