package games.my.mrgs.internal.api;

import java.io.IOException;

public interface ResponseCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, HttpResponse response);
}
