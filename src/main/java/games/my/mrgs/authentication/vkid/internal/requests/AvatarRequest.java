/*
 * Downloads an image from the given path and decodes it into a Bitmap, reporting through an
 * MRGSAvatarCallback. executeRequest does the blocking work and returns a pair holding either a
 * bitmap or an MRGSError. execute runs that work in the background and turns the pair into a
 * single callback call.
 */
package games.my.mrgs.authentication.vkid.internal.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.ByteArrayOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class AvatarRequest
{
    private final String path;

    public AvatarRequest(String path)
    {
        this.path = path;
    }

    private MRGSRestClient createRequest()
    {
        MRGSRestClient request = new MRGSRestClient(path);
        // Both timeouts are 5000 ms, so a stalled connection fails in about five seconds per phase
        // instead of holding the background task.
        request.setReadTimeout(5000);
        request.setConnectionTimeout(5000);
        return request;
    }

    private MRGSPair<Bitmap, MRGSError> executeRequest()
    {
        // No request is made when reachability is 0 or below; the caller gets a no-internet error
        // instead.
        if (MRGSDevice.getInstance().getReachability() > 0)
        {
            try
            {
                ByteArrayOutputStream response = new ByteArrayOutputStream();

                MRGSRestClient request = createRequest();
                request.setOutputStream(response);
                request.execute(MRGSRestClient.RequestMethod.GET);

                if (request.getResponseCode() == HttpsURLConnection.HTTP_OK)
                {
                    byte[] data = response.toByteArray();
                    Bitmap bitmapFromBytes = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // decodeByteArray returns null for bytes it cannot decode, such as an HTML
                    // page, and that is reported as an API error.
                    if (bitmapFromBytes != null)
                    {
                        return new MRGSPair<>(bitmapFromBytes, null);
                    }

                    return new MRGSPair<>(null,
                                          AuthErrors.apiError("Can not decode bitmap"));

                }
                // Any status other than 200, for example 404, is passed on as an MRGSError with
                // that code and the server's message.
                return new MRGSPair<>(null,
                                      new MRGSError(request.getResponseCode(), request.getResponseMessage()));

            } catch (Throwable e)
            {
                // Catching Throwable turns any failure, including errors, into an API error for
                // the callback instead of letting it escape the background task.
                return new MRGSPair<>(null,
                                      AuthErrors.apiError(e.getMessage()));
            }
        }
        return new MRGSPair<>(null,
                              AuthErrors.noInternetConnection());
    }

    public void execute(MRGSAvatarCallback callback)
    {
        // The callback is invoked from inside this background task, not on the calling thread.
        MRGSThreadUtil.invokeInBackground(() ->
        {
            MRGSPair<Bitmap, MRGSError> response = executeRequest();
            // An error takes priority over a bitmap, and only one callback method runs per call.
            if (response.second != null)
            {
                callback.onError(response.second);
                return;
            }
            if (response.first != null)
            {
                callback.onSuccess(response.first);
                return;
            }
            callback.onError(new MRGSError(-1, "Can not decode response"));
        });
    }
}
