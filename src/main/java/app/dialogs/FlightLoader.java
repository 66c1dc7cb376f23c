/*
 * Fetches the flight list for one tour on a background thread. It then posts the raw response,
 * together with the unchanged payload object, to the activity's mainHandler as RequestTask mode 8,
 * to be handled on the UI thread.
 */
package app.dialogs;

import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

import app.tasks.RequestTask;

public final class FlightLoader implements Runnable {

	public final TourSearchActivity activity;
	public final long tourId;
	public final JSONObject payload;
	
	public FlightLoader(TourSearchActivity activity, long tourId, JSONObject payload) {
		this.activity = activity;
		this.tourId = tourId;
		this.payload = payload;
	}
	
	@Override
	public final void run() {
		TourSearchActivity self = activity;
		String[] fr = ApiClient.get("/api/v1/tv/tour/" + tourId + "/flights/");
		self.mainHandler.post(new RequestTask(self, fr, payload, 8));
	}
}
