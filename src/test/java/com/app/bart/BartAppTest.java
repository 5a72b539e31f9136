/*
 * Runs under Robolectric with the settings ServerTest supplies. The first test checks what the
 * application sets up at start. The second sends a real station request through RetrofitClient and
 * checks the parsed model.
 */
package com.app.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.app.bart.model.station.StationResponse;
import com.app.bart.model.stationDetails.StationNew;
import com.app.bart.network.RetrofitClient;
import com.app.bart.utils.ApiConstants;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BartAppTest extends ServerTest {

    @Test
    public void appStartsWithItsSettings() {
        BartApp app = (BartApp) RuntimeEnvironment.getApplication();
        // The companion's context must be the very application instance Robolectric created.
        assertSame(app, BartApp.Companion.getBartContext());
        assertNotNull(BartApp.AUTH0);
        assertEquals("local-client", BartApp.AUTH0.getClientId());
        assertNotNull(BartApp.credentialsManager);
        assertNotNull(BartApp.managerReviewFlow);
        assertNotNull(PrefsManager.Companion.get());
        // Remote config must return the local server URL for the base-URL key.
        assertEquals("http://127.0.0.1:8089/api/",
                BartApp.Companion.getFirebaseRemoteInstance().getString(ApiConstants.KEY_BART_BASE_URL));
    }

    @Test
    public void stationListComesFromTheServerParsedIntoTheModel() throws Exception {
        // The AtomicReference carries the response from the Retrofit callback to the test thread.
        AtomicReference<Response<StationNew>> answer = new AtomicReference<>();
        RetrofitClient.INSTANCE.getApi(ApiConstants.KEY_BART_BASE_URL).getStations(
                ApiConstants.INSTANCE.getKEY_BART_HEADER_ACCESS_KEY(), ApiConstants.INSTANCE.getKEY_BART_API(),
                ApiConstants.CMD_STATION, ApiConstants.VALUE_IS_JSON).enqueue(new Callback<StationNew>() {
            @Override
            public void onResponse(Call<StationNew> call, Response<StationNew> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<StationNew> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The assertions below run only once waitFor sees the callback's answer stored.
        waitFor(() -> answer.get() != null);

        assertTrue(answer.get().isSuccessful());
        List<StationResponse> stations = answer.get().body().getRoot().getStations().getStation();
        assertFalse(stations.isEmpty());
        StationResponse first = stations.get(0);
        // Every station abbreviation checked here is expected to be exactly four characters long.
        assertEquals(4, first.getAbbr().length());
        assertNotNull(first.getName());
        // The parsed value is discarded. The call fails the test with NumberFormatException when
        // the latitude is not numeric, or with NullPointerException when it is null.
        Double.parseDouble(first.getGtfs_latitude());
    }
}
