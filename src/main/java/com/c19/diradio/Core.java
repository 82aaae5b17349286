/*
 * Sends requests to the radio directory's HTTP backend through one shared Volley queue and turns
 * the JSON replies into objects from the serialize package. Each public request method builds a
 * URL on SERVER_URL, POSTSERVER_URL or GEOIP_URL and adds a StringRequest to
 * MainActivity.requestQueue, creating that queue from MainActivity.mThis on first use. Results
 * come back only through the BasicAsyncCallback, as onComplete with an array or as onException.
 * Array parsers take the whole response text, pick one top-level array by key and pass each
 * element to a per-item builder, which returns null when a required field is missing. State shared
 * with other classes lives in MainActivity (queue, logger), CacheEngine (logged-in user, location
 * profile) and GlobalParameter (chosen country).
 */
package com.c19.diradio;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.c19.diradio.serialize.Comment;
import com.c19.diradio.serialize.Country;
import com.c19.diradio.serialize.FBku;
import com.c19.diradio.serialize.Kota;
import com.c19.diradio.serialize.Propinsi;
import com.c19.diradio.serialize.Rating;
import com.c19.diradio.serialize.Song;
import com.c19.diradio.serialize.Station;
import com.c19.diradio.serialize.TWku;
import com.c19.diradio.serialize.Theme;
import com.c19.diradio.serialize.TwTimelines;
import com.c19.diradio.serialize.User;
import com.c19.diradio.serialize.UserProfiling;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no per-instance data. The private constructor means every caller goes through getInstance,
 * and all request methods read the static URLs and MainActivity's queue.
 */
public class Core {
	/**
	 * Set on the first getInstance call and reused for the life of the process.
	 */
	private static Core instance;

	/**
	 * Formats the current time to minute precision, 12 digits running from year to minute.
	 * getPopular uses it as its ts value, so all popular-list requests made within the same minute
	 * produce an identical URL.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

	/**
	 * Base for most read endpoints and for the social sign-in calls. It is public and non-final,
	 * and every method concatenates it when called, so reassigning it changes every URL built
	 * afterwards.
	 */
	public static String SERVER_URL =  "http://api.radiodir.example/diradio/";
	/**
	 * Second base, used by write-style endpoints such as addlikes, follow, addcomments, addrating,
	 * signup, editpro and the reggcm calls, and also by getlirik and themes.
	 */
	public  static String POSTSERVER_URL   =  "http://www.radiodir.example/diradio/";
	/**
	 * Used unchanged by getUserProfiling. The reply is read for country, city, query, lat, lon and
	 * countryCode.
	 */
	public static String GEOIP_URL = "http://ip-api.com/json";

	/**
	 * Prefix tag on every log line written from this class.
	 */
	private static final String className = "[DIRadio] " + Core.class.getName();


	/**
	 * Creates the instance lazily on the first call and hands back that same object on every later
	 * call.
	 */
	public static Core getInstance() {
		if (instance == null) {
			instance = new Core();
		}
		return instance;
	}

	private Core() {

	}
	/**
	 * Parses a themes reply. The body must be a JSON object, and its Themes array is mapped
	 * element by element through the two-argument getThemes. Returns null when the object is empty
	 * or Themes is absent or empty, so listeners of getThemes(int, ...) must accept a null result.
	 * A body that is not a JSON object makes the JSONObject constructor throw, and onResponse
	 * routes that to listener.onException.
	 */
	private Theme[] getThemes(String respString) throws Exception {
		try {
			Theme[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Themes");
				if (ja != null && ja.length() > 0) {
					result = new Theme[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						// The slot count always equals the array length. A theme missing any field
						// becomes a null slot and does not shorten the array.
						result[i] = getThemes("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}


	/**
	 * Builds one Theme from id, nomer, nama, color1, preview and negative. getInt and getString
	 * throw JSONException on a missing key or an unconvertible value. That exception is swallowed
	 * here, so the caller receives null instead of an error.
	 */
	public Theme getThemes(String json, JSONObject jo) throws Exception {
		Theme theme = null;

		try {
			theme = new Theme( jo.getInt("id"),
					jo.getString("nomer"),
					jo.getString("nama"),
					jo.getString("color1"),
					jo.getString("preview"),
					jo.getInt("negative"));


		} catch (JSONException e) {
		}
		return theme;
	}


	/**
	 * Parses station lists. The detail, country, province, search and popular requests all answer
	 * with a Stations array and all use this parser. Returns null when Stations is absent or
	 * empty.
	 */
	private Station[] getStations(String respString) throws Exception {
		try {
			Station[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Stations");
				if (ja != null && ja.length() > 0) {
					result = new Station[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						// getStation returns null for a station that lacks any required field, so
						// callers can see null entries mixed with real stations.
						result[i] = getStation("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}

	/**
	 * Builds a Station together with its nested user comments, ratings and TwTimelines. The three
	 * nested arrays are read with getJSONArray, so each key must be present; an empty array is
	 * fine and yields a zero-length array. If any nested key or scalar field is missing, the
	 * JSONException is swallowed and the whole station comes back null.
	 */
	public Station getStation(String json, JSONObject jo) throws Exception {
		Station station = null;

		try {

			// Starts as an empty array, so a present but empty UserComments list still gives
			// Station a non-null array.
			Comment[] ucomments = new Comment[0];
			JSONArray ja = jo.getJSONArray("UserComments");
			if (ja != null && ja.length() > 0) {
				ucomments = new Comment[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					// Station comments fill the second Comment field from station_id, using the
					// getComments builder.
					ucomments[i] = getComments("a", ja.optJSONObject(i));


				}
			}

			Rating[] uratings = new Rating[0];
			// Ratings go through getRatings. Each entry carries a star value besides the
			// comment-like fields.
			JSONArray jr = jo.getJSONArray("UserRatings");
			if (jr != null && jr.length() > 0) {
				uratings = new Rating[jr.length()];
				for (int i = 0; i < jr.length(); i++) {
					uratings[i] = getRatings("a", jr.optJSONObject(i));


				}
			}

			TwTimelines[] tws = new TwTimelines[0];
			// Entries go through getTwTimelines. Its ids are text rather than numbers.
			JSONArray jtw = jo.getJSONArray("TwTimelines");
			if (jtw != null && jtw.length() > 0) {
				tws = new TwTimelines[jtw.length()];
				for (int i = 0; i < jtw.length(); i++) {
					tws[i] = getTwTimelines("a", jtw.optJSONObject(i));


				}
			}

			// Scalar fields are read only after all three nested arrays have parsed. id is taken
			// as a string, while comments, likes and rating must be integers or numeric strings
			// that org.json can convert.
			station = new Station(
					jo.getString("id"),
					jo.getString("type"),
					jo.getString("caption"),
					jo.getString("url"),
					jo.getString("city"),
					jo.getString("genre"),
					jo.getString("image_url"),
					jo.getString("now_playing"),
					jo.getInt("comments"),
					jo.getInt("likes"),
					jo.getInt("rating"),
					ucomments, uratings, tws);


		} catch (JSONException e) {
		}
		return station;
	}


	/**
	 * Builds the short User form used in follower and following lists, from id, nickname, img_url
	 * and about_me only. The integer id becomes text by appending an empty string, so 42 becomes
	 * "42". The json argument is stored on the user with setJson. Returns null if any of the four
	 * fields is missing.
	 */
	public User getFUser(String json, JSONObject jo) throws Exception {
		User user = null;

		try {



			user = new User(
					jo.getInt("id") + "",
					jo.getString("nickname"),
					jo.getString("img_url"),
					jo.getString("about_me"));
			user.setJson(json);


		} catch (JSONException e) {
		}
		return user;
	}

	/**
	 * Builds a full profile User. Timelines, UComments, Following and Followers must all be
	 * present as arrays, or the JSONException leaves the result null. Each array is parsed with
	 * its own builder before the scalar fields are read, and the json argument is attached through
	 * setJson.
	 */
	public User getUser(String json, JSONObject jo) throws Exception {
		User user = null;

		try {
			Comment[] tlcomments = new Comment[0];
			JSONArray jat = jo.getJSONArray("Timelines");
			if(jat!=null && jat!=null && jat.length()>0)
			{
				tlcomments = new Comment[jat.length()];
				for(int i=0;i<jat.length();i++)
				{
					// Timeline entries go through the timeline builder, which fixes the second
					// Comment field at 0.
					tlcomments[i] = getTimelines("a", jat.optJSONObject(i));


				}
			}
			Comment[] ucomments = new Comment[0];
			JSONArray ja = jo.getJSONArray("UComments");
			if(ja!=null && ja!=null && ja.length()>0)
			{
				ucomments = new Comment[ja.length()];
				for(int i=0;i<ja.length();i++)
				{
					// Profile comments read uid into the slot that station comments fill from
					// station_id.
					ucomments[i] = getUComments("a", ja.optJSONObject(i));


				}
			}

			User[] following = new User[0];
			JSONArray fwr = jo.getJSONArray("Following");
			if(fwr!=null && fwr!=null && fwr.length()>0)
			{
				following = new User[fwr.length()];
				for(int i=0;i<fwr.length();i++)
				{
					// Each following entry receives the text of the whole Following array as its
					// json. Follower entries below receive the placeholder "a" instead.
					following[i] = getFUser(fwr.toString(),fwr.optJSONObject(i));


				}
			}

			User[] followed = new User[0];
			JSONArray fwd = jo.getJSONArray("Followers");
			if(fwd!=null && fwd!=null && fwd.length()>0)
			{
				followed = new User[fwd.length()];
				for(int i=0;i<fwd.length();i++)
				{
					followed[i] = getFUser("a",fwd.optJSONObject(i));


				}
			}
			// following and followers are the integer counts, separate from the parsed lists.
			// Follow is read as a string and no_ads as an int.
			user = new User(jo.getInt("id")+"",
					jo.getString("nickname"),
					jo.getString("img_url"),
					jo.getString("cover_url"),
					jo.getString("about_me"),
					jo.getInt("following"),
					jo.getInt("followers"),
					following,followed,ucomments,tlcomments,jo.getString("Follow"),jo.getInt("no_ads"));
            user.setJson(json);


		} catch (JSONException e) {
		}
		return user;
	}

	/**
	 * Maps one station comment. id, station_id, user_id, nickname, img_url, message and dtcreated
	 * are all required, or the result is null.
	 */
	public Comment getComments(String json, JSONObject jo) throws Exception {
		Comment comment = null;

		try {
			comment = new Comment(
					jo.getInt( "id"),
					jo.getInt("station_id"),
					jo.getInt("user_id"),
					jo.getString( "nickname"),
					jo.getString( "img_url"),
					jo.getString("message"),
					jo.getString("dtcreated")


			);

		} catch (JSONException e) {
		}
		return comment;
	}

	/**
	 * Same shape as getComments, but the second field comes from uid. Used for comments posted on
	 * a user profile.
	 */
	public Comment getUComments(String json, JSONObject jo) throws Exception {
		Comment comment = null;

		try {
			comment = new Comment(
					jo.getInt( "id"),
					jo.getInt("uid"),
					jo.getInt("user_id"),
					jo.getString( "nickname"),
					jo.getString( "img_url"),
					jo.getString("message"),
					jo.getString("dtcreated")


			);

		} catch (JSONException e) {
		}
		return comment;
	}


	/**
	 * Parses the Timelines array of a gettimelines reply into Comment objects. Returns null when
	 * the array is absent or empty.
	 */
	private Comment[] getTimelines(String respString) throws Exception {
		try {
			Comment[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Timelines");
				if (ja != null && ja.length() > 0) {
					result = new Comment[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getTimelines("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}
		

	}

	/**
	 * Timeline entries carry no station or profile id, so the second Comment field is fixed at 0.
	 * The other six fields are required.
	 */
	public Comment getTimelines(String json, JSONObject jo) throws Exception {
		Comment comment = null;

		try {
			comment = new Comment(
					jo.getInt( "id"),
					0,
					jo.getInt("user_id"),
					jo.getString( "nickname"),
					jo.getString( "img_url"),
					jo.getString("message"),
					jo.getString("dtcreated")


			);

		} catch (JSONException e) {
		}
		return comment;
	}

	/**
	 * Same fields as getComments plus an integer star. A missing field yields null.
	 */
	public Rating getRatings(String json, JSONObject jo) throws Exception {
		Rating rating = null;

		try {
			rating = new Rating(
					jo.getInt("id"),
					jo.getInt("station_id"),
					jo.getInt("user_id"),
					jo.getString("nickname"),
					jo.getString("img_url"),
					jo.getString("message"),
					jo.getString("dtcreated"),
					jo.getInt("star")
			);

		} catch (JSONException e) {
		}
		return rating;
	}

	/**
	 * status_id and tw_id are kept as strings, while station_id must be an integer. The text comes
	 * from msg, not message.
	 */
	public TwTimelines getTwTimelines(String json, JSONObject jo) throws Exception {
		TwTimelines timelines = null;

		try {
			timelines = new TwTimelines(
					jo.getString("status_id"),
					jo.getInt("station_id"),
					jo.getString("tw_id"),
					jo.getString("screen_name"),
					jo.getString("img_url"),
					jo.getString("msg"),
					jo.getString("dtcreated")
			);

		} catch (JSONException e) {
		}
		return timelines;
	}

	/**
	 * Builds a Propinsi from id_propinsi, name and jumlah. Returns null if any of them is missing.
	 */
	public Propinsi getPropinsi(String json, JSONObject jo) throws Exception {
		Propinsi propinsi = null;

		try {
			propinsi = new Propinsi( jo.getInt("id_propinsi"),
									jo.getString("name"),
									jo.getInt("jumlah"));

		} catch (JSONException e) {
		}
		return propinsi;
	}

	/**
	 * Parses the Propinsi array of the province list. Returns null when the array is absent or
	 * empty.
	 */
	private Propinsi[] getPropinsi(String respString) throws Exception {
		try {
			Propinsi[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Propinsi");
				if (ja != null && ja.length() > 0) {
					result = new Propinsi[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getPropinsi("a", ja.optJSONObject(i));
					}
				}
			}

			return result;
		} catch (Exception e) {
			throw e;

		}

	}
	/************************ CITY ***************************************/

	public Kota getCity(String json, JSONObject jo) throws Exception {
		// id and name are both required. If either is missing, this stays null and null is
		// returned.
		Kota kota = null;

		try {
			kota = new Kota( jo.getInt("id"),
					jo.getString("name"));

		} catch (JSONException e) {
		}
		return kota;
	}

	/**
	 * Parses the Kota array of a getcity reply. Returns null when the array is absent or empty.
	 */
	private Kota[] getCity(String respString) throws Exception {
		try {
			Kota[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Kota");
				if (ja != null && ja.length() > 0) {
					result = new Kota[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getCity("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}


	/**
	 * Requests one page of comments for a station. The private getComments parser turns the
	 * trimmed body into a Comment array, and that array goes to onComplete even when it is null.
	 */
	public void getCommentStation(
			int page,
			String stationId,
			final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getcomments.php";

		// stationId and page are appended without encoding, so stationId must already be safe
		// inside a query string. For example, stationId 17 and page 2 give
		// getcomments.php?ids=17&page=2.
		url += "?ids=" + stationId + "&page=" + page;



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getRatingStation =" + response);
						Comment[] result = getComments(response.trim());
						// If listener is null, this call throws NullPointerException. The catch
						// below absorbs it after its own null check, so a null listener just drops
						// the result while the request still runs.
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						// The VolleyError is not forwarded. Network failures, timeouts and HTTP
						// error codes all reach the listener as the same message-less Exception.
						listener.onException(new Exception(), null);
					}
				}
			});

			// Queue tag used by cancelAll. This comments request is tagged getRatingStation, while
			// getRatingStation itself tags with getRating.
			jsonRequest.setTag("getRatingStation");
			// The queue is shared app-wide and created from MainActivity.mThis on first use. That
			// field must therefore be set before the first request from anywhere in this class.
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			// Reached only when building or queueing the request throws synchronously.
			// Asynchronous failures go through the error listener above.
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Parses the Comments array of a getcomments reply. Returns null when the array is absent or
	 * empty.
	 */
	private Comment[] getComments(String respString) throws Exception {
		try {
			Comment[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Comments");
				if (ja != null && ja.length() > 0) {
					result = new Comment[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getComments("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}

	/**
	 * Requests one page of ratings. The URL has the same ids and page shape as getCommentStation
	 * but points at getratings.php, and the reply goes through the private getRatings parser.
	 */
	public void getRatingStation(
			int page,
			String stationId,
			final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getratings.php";

		url += "?ids=" + stationId + "&page=" + page;



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response get Rating =" + response);
						Rating[] result = getRatings(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getRating");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Parses the Ratings array. Returns null when the array is absent or empty.
	 */
	private Rating[] getRatings(String respString) throws Exception {
		try {
			Rating[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Ratings");
				if (ja != null && ja.length() > 0) {
					result = new Rating[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getRatings("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}


	/**
	 * Fetches the whole province list with no parameters. The URL is the same on every call, so
	 * Volley can answer from its cache when the server's response headers allow it.
	 */
	public void getPropinsi(
			final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "propinsi.php?";



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response get Propinsi =" + response);
						Propinsi[] result = getPropinsi(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getPropinsi");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Fetches the Kota list from getcity.php. As with the province list, the URL carries no
	 * parameters and is identical on every call.
	 */
	public void getCity(
			final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getcity.php?";



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response get City =" + response);
						Kota[] result = getCity(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getCity");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}
	/**
	 * Parses a getuserv2 reply. Each element of the User array is built with the whole response as
	 * its json, and setJson then applies the same text again, so every returned User holds the
	 * full raw reply. The full response is also logged once per element.
	 */
	public User[] getUser(String respString) throws Exception {
		try {
			User[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("User");
				if (ja != null && ja.length() > 0) {
					result = new User[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						MainActivity.mlog.i(className, "GET USER RESP " + respString);
						User u = getUser(respString, ja.optJSONObject(i));
                        u.setJson(respString);
						result[i] = u;
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}
	/**
	 * Fetches a user profile and delivers it as a User array. The id argument goes into sid. idreq
	 * carries the logged-in user's id and is added only when CacheEngine.mUser is set.
	 */
	public void getUser(
			String id,
			final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getuserv2.php?sid=" + id;

		if(CacheEngine.mUser!=null)
		{
			url+="&idreq="+CacheEngine.mUser.getId();
		}

		// The millisecond ts makes every profile URL unique, so Volley never reuses a cached
		// profile. For example, id 5 with logged-in user 9 gives getuserv2.php?sid=5&idreq=9&ts=
		// followed by the current milliseconds.
		url+="&ts="+System.currentTimeMillis();



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response get User =" + response);
						User[] result = getUser(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getUser");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Builds a Song from id, artist, judul, lirik and plain. Returns null if any of them is
	 * missing.
	 */
	public Song getSong(String json, JSONObject jo) throws Exception {
		Song song = null;

		try {
			song = new Song(jo.getInt("id"),
							jo.getString("artist"),
							jo.getString("judul"),
					        jo.getString("lirik"),
							jo.getString("plain")
							);

		} catch (JSONException e) {
		}
		return song;
	}


	/**
	 * Parses the Songs array of a getlirik reply. The raw response is passed to getSong and logged
	 * once per element. Returns null when the array is absent or empty.
	 */
	public Song[] getSong(String respString) throws Exception {
		try {
			Song[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Songs");
				if (ja != null && ja.length() > 0) {
					result = new Song[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						MainActivity.mlog.i(className, "GET Song RESP " + respString);
						result[i] = getSong(respString, ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}

	/**
	 * Searches songs on POSTSERVER_URL by free text and delivers a Song array, which may be null.
	 */
	public void getLirik(
			String query,
			final BasicAsyncCallback listener) {

		String url = "";



		try {
			// The query is URL-encoded, so "love song" becomes q=love+song. If encoding throws,
			// for instance on a null query, the catch notifies the listener and returns before any
			// request is built.
			url =  Core.POSTSERVER_URL + "getlirik.php?q=" + URLEncoder.encode(query,"UTF-8");
			MainActivity.mlog.i(className, "URLGETLIRIK =" + url);

		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
			return;
		}


		try {

			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response get Lirik =" + response);
						Song[] result = getSong(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getLirik");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * The POST body fields that login and signup send.
	 */
	private static Map<String, String> credentials(String email, String pass) {
		// A new map is built on each getParams call, filled from the email and password captured
		// by the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("pass", pass);
		return params;
	}

	/**
	 * Signs in with email and password by POST to loginv2.php, with id carried in the URL as sid.
	 * The trimmed reply text is returned as a one-element String array, and the caller interprets
	 * it.
	 */
	public void login(final String email, final String pass, final String id, final BasicAsyncCallback listener) {

		String url = "";
		try {
			// The email and password go in the POST body (getParams below), not in the URL.
			url =     Core.SERVER_URL +     "drlogin/loginv2.php?sid="+id;


		} catch (Exception e) {
			return;
		}
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response login =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			}) {
				// Volley calls getParams when it builds the POST body and form-encodes the map.
				// email and pass are final so this anonymous subclass can capture them.
				@Override
				protected Map<String, String> getParams() {
					return credentials(email, pass);
				}
			};

			jsonRequest.setTag("login");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Same flow as login, but posts to signup.php on POSTSERVER_URL and tags the request signup.
	 * The raw trimmed reply is returned as a one-element array.
	 */
	public void signup(final String email, final String pass, String id,  final BasicAsyncCallback listener) {

		String url = "";

		try {
			// The email and password go in the POST body (getParams below), not in the URL.
			url =  Core.POSTSERVER_URL + "drlogin/signup.php?sid="+id;


		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
			return;
		}

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response signup =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					return credentials(email, pass);
				}
			};

			jsonRequest.setTag("signup");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Updates the nickname and the about text by GET. Both values are URL-encoded into the query
	 * after sid, and the trimmed reply is returned as a one-element array.
	 */
	public void editProfile(final String nickname, final String aboutme, String id, final BasicAsyncCallback listener) {

		String url = "";

		try {
			url =  Core.POSTSERVER_URL + "drlogin/editpro.php?sid="+id+
					"&nickname=" + URLEncoder.encode(nickname, "UTF-8") +
					"&aboutme=" +  URLEncoder.encode(aboutme, "UTF-8");

			MainActivity.mlog.i(className, "send editProfile URL =" + url);


		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response editProfile =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("editProfile");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Requests a password reset. The email is appended exactly as given, so callers must pass text
	 * that is already safe inside a query string.
	 */
	public void forgotpass(final String email,
							final BasicAsyncCallback listener) {

		String url =  Core.SERVER_URL + "drlogin/forgotpass.php?email=" + email;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response forgotPass =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("forgotPass");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Fetches the ad configuration from adconfig.php. The body is only trimmed and is delivered as
	 * a one-element array for the caller to parse.
	 */
	public void getAdConfig( final BasicAsyncCallback listener) {

		String url =  Core.SERVER_URL + "adconfig.php" ;
		MainActivity.mlog.i(className, "check ads config =" + url);

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response interstitial =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			// Tagged interstitial; cancelling that tag on the queue stops this config request.
			jsonRequest.setTag("interstitial");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Fetches version.php. The trimmed reply is delivered unparsed as a one-element array.
	 */
	public void getVersion(final BasicAsyncCallback listener) {

		String url =  Core.SERVER_URL + "version.php" ;
		MainActivity.mlog.i(className, "check version =" + url);

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response version =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("version");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Registers a Twitter sign-in with the backend for session sid. ts keeps the URL unique, so no
	 * cached reply is reused.
	 */
	public void twloginnew(String sid,TWku twku, final BasicAsyncCallback listener) {


		String
				url =  Core.SERVER_URL + "twoauth/loginv2.php?sid="+sid+
				"&ts="+System.currentTimeMillis();


		long userID = 0;


		// The numeric user id comes from the static TwitterActivity.twSession, not from twku. It
		// is read outside any try, so that session must exist before this call.
		userID = TwitterActivity.twSession.getUserId();

		try {

			// twid is a long and needs no encoding. Token, secret, avatar, banner and description
			// from twku are each URL-encoded.
			url+= "&twid="  + userID;
			url+= "&twtoken=" + URLEncoder.encode(twku.getTwToken(), "UTF-8");
			url+= "&twsecret=" + URLEncoder.encode(twku.getTwSecret(), "UTF-8");
			url+= "&twavatar=" + URLEncoder.encode(twku.getTwProfileUrl(), "UTF-8");
			url+= "&twbanner=" + URLEncoder.encode(twku.getTwBannerUrl(), "UTF-8");
			url+= "&twdesc=" + URLEncoder.encode(twku.getTwDesc(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onException(e, null);
			}
		}

		// the full URL carries the Twitter token and secret, so only the session is logged
		MainActivity.mlog.i(className, "check twlogin sid=" + sid);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response twloginnew =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("twloginnew");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Session check on twloginv4.php carrying only sid and ts. The URL holds no token, so it is
	 * logged in full.
	 */
	public void twlogin(String sid, final BasicAsyncCallback listener) {


		String url =  Core.SERVER_URL + "twoauth/twloginv4.php?sid="+sid+
				"&ts="+System.currentTimeMillis();
		MainActivity.mlog.i(className, "check twlogin =" + url);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response twlogin =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("twlogin");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Registers a Facebook sign-in for session sid. Bio, token, cover and nickname from myFB are
	 * URL-encoded, fbid is appended as getFbid returns it, and ts keeps the URL unique.
	 */
	public void fbloginnew(String sid,FBku myFB,  final BasicAsyncCallback listener) {


		String url =  Core.SERVER_URL + "fboauth/loginv2.php?sid="+sid+
				"&ts="+System.currentTimeMillis();

		try {

			url+="&bio=" + URLEncoder.encode(myFB.getBio(), "UTF-8");
			url+="&fbid=" +  myFB.getFbid();
			url+= "&fbtoken=" + URLEncoder.encode(myFB.getFbtoken(), "UTF-8");
			url+="&fbcover=" + URLEncoder.encode(myFB.getCover(),"UTF-8");
			url+="&nick="  + URLEncoder.encode(myFB.getNickname(),  "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();

		}

		// the full URL carries the Facebook token, so only the session is logged
		MainActivity.mlog.i(className, "check fblogin sid=" + sid);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response fblogin =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("fblogin");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Session check on fbloginv4.php with sid and ts. It shares the fblogin tag with fbloginnew,
	 * so cancelling that tag stops pending requests from both methods.
	 */
	public void fblogin(String sid, final BasicAsyncCallback listener) {


		String url =  Core.SERVER_URL + "fboauth/fbloginv4.php?sid="+sid+
				"&ts="+System.currentTimeMillis();

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response fblogin =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("fblogin");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Asks the backend to post to Facebook on behalf of session sid. The stored Facebook token is
	 * not sent from here.
	 */
	public void postToFb(String sid,String name,String caption,String description,
						 String urllink,
						 String msg,
						 final BasicAsyncCallback listener) {
		String url = "";



		// Only the presence of the token is logged, never its text.
		if(FbActivity.myFB!=null) {
			String fbtoken = FbActivity.myFB.getFbtoken();
			MainActivity.mlog.i(className,"FBTOKEN " + (fbtoken != null && fbtoken.length() > 0 ? "present" : "missing"));


		}

		try {
			// name, msg, caption, description and urllink are each URL-encoded, which turns spaces
			// into '+'. The encode order follows the query order, name first.
			url = Core.SERVER_URL+"fboauth/postfb.php?sid="+sid+"&name="+
					URLEncoder.encode(name, "UTF-8") +
					"&msg="+ URLEncoder.encode(msg, "UTF-8")  +
					"&caption="+ URLEncoder.encode(caption, "UTF-8") +
					"&description="+ URLEncoder.encode(description, "UTF-8") +
					"&urllink="+ URLEncoder.encode(urllink, "UTF-8") ;
			MainActivity.mlog.i(className,url);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(e, null);
			}
		}



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response postToFB =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("postToFB");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Asks the backend to post msg to Twitter for session sid. The message is URL-encoded; if
	 * encoding throws, the method returns without calling the listener.
	 */
	public void postToTw(String sid,String msg,
						 final BasicAsyncCallback listener) {
		String url = "";
		try {
			url = Core.SERVER_URL+"twoauth/posttw.php?sid="+sid+
					"&msg="+ URLEncoder.encode(msg, "UTF-8") ;
		} catch (Exception e) {

			return;
		}



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response postToTw =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("postToTw");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Returns the milliseconds since the epoch as decimal text, currently 13 digits. Two calls
	 * within the same millisecond return the same value.
	 */
	public String generateSessionId() {
		return System.currentTimeMillis() + "";
	}

	/**
	 * Adds a like to a station for userid. Both ids are appended without encoding, and the trimmed
	 * reply comes back as a one-element array.
	 */
	public void addLikes( String station_id,String userid,
						   final BasicAsyncCallback listener) {
		String url;

		url =  Core.POSTSERVER_URL + "addlikes.php?ids="+station_id +"&userid="+userid;


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response addLikes =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("addLikes");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Makes userid follow uids. It logs and tags as postToFB, so cancelling the postToFB tag also
	 * cancels pending follow requests.
	 */
	public void follow( String uids,String userid,
						   final BasicAsyncCallback listener) {
		String url;

		url =  Core.POSTSERVER_URL + "follow.php?uids="+uids +"&userid="+userid;


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response postToFB =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("postToFB");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Pushes a follow event. It takes the same two ids as follow but calls SERVER_URL's
	 * pushfollow.php, with uids going into fid and userid into sid.
	 */
	public void pushfollow( String uids,String userid,
						   final BasicAsyncCallback listener) {
		String url;

		url =  Core.SERVER_URL + "pushfollow.php?fid="+uids +"&sid="+userid;


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response pushFollow =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("pushFollow");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Reverses follow with the same uids and userid parameters on unfollow.php.
	 */
	public void unfollow( String uids,String userid,
						final BasicAsyncCallback listener) {
		String url;

		url =  Core.POSTSERVER_URL + "unfollow.php?uids="+uids +"&userid="+userid;


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response unfollow =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("unfollow");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}


	/**
	 * Posts a station comment. Only the message text kalimat is encoded; if encoding throws, for
	 * example on a null kalimat, the method returns without calling the listener.
	 */
	public void addComment( String station_id,String userid, String kalimat, final BasicAsyncCallback listener) {
		String url;
		try {
			url =  Core.POSTSERVER_URL + "addcomments.php?ids="+station_id +"&userid="+userid +
					"&msg=" +  URLEncoder.encode(kalimat,"UTF-8");
		}catch(Exception e)
		{
			return;
		}


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response addComment =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("addComment");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Posts a comment on the profile uids as userid. The parameters match addComment except that
	 * uids replaces ids, and encoding failure again returns silently.
	 */
	public void addUserComment( String uids,String userid, String kalimat, final BasicAsyncCallback listener) {
		String url;
		try {
			url =  Core.POSTSERVER_URL + "adducomments.php?uids="+uids +"&userid="+userid +
					"&msg=" +  URLEncoder.encode(kalimat,"UTF-8");
		}catch(Exception e)
		{
			return;
		}


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response addUserComment =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("addUserComment");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Pushes a profile comment to SERVER_URL's pushucomment.php, with uids in fid, userid in sid
	 * and the encoded text in msg.
	 */
	public void pushUserComment( String uids,String userid, String kalimat, final BasicAsyncCallback listener) {
		String url;
		try {
			url =  Core.SERVER_URL + "pushucomment.php?fid="+uids +"&sid="+userid +
					"&msg=" +  URLEncoder.encode(kalimat,"UTF-8");
		}catch(Exception e)
		{
			return;
		}


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response pushUserComment =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("pushUserComment");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}


	/**
	 * Rates a station. star is passed as text and appended unencoded after the ids, and only
	 * kalimat is encoded.
	 */
	public void addRating( String station_id,String userid, String kalimat, String star, final BasicAsyncCallback listener) {
		String url;
		try {
			url =  Core.POSTSERVER_URL + "addrating.php?ids="+station_id +"&userid="+userid +"&star=" + star +
					"&msg=" +  URLEncoder.encode(kalimat,"UTF-8");
		}catch(Exception e)
		{
			return;
		}


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response addRating =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("addRating");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/*********************** GET COUNTRY DETAIL ******************************************/

	public void getDetailCountries( int id_countries,int page,
							  final BasicAsyncCallback listener) {

		// id_countries and page are ints, so nothing needs encoding. The reply is a Stations list
		// parsed by getStations, and the request is tagged getPropinsi, the same tag as the
		// province list.
		String url = Core.SERVER_URL + "detail_country.php?id_countries=" +id_countries +"&page="+page;


		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getPropinsi =" + response);
						Station[] result = getStations(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getPropinsi");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}
	/**
	 * Registers the push registration id regId for user_id. Both are appended without encoding.
	 */
	public void regGCM(
			 String user_id,
			 String regId, final BasicAsyncCallback listener) {

		String url =  Core.POSTSERVER_URL+"drlogin/reggcm.php?sid="+user_id+"&regid=" + regId;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response regGCM =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("regGCM");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}

	/**
	 * Registers regId without a user id, through reggcm2.php.
	 */
	public void regGCM2(
			 String regId, final BasicAsyncCallback listener) {

		String url =  Core.POSTSERVER_URL+"drlogin/reggcm2.php?regid=" + regId;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response regGCM2 =" + response);
						String[] result = {response.trim()};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("regGCM2");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Removes a push registration. The reply body is logged but otherwise ignored.
	 */
	public void unregGCM( String regId, final BasicAsyncCallback listener) {

		String url =  Core.POSTSERVER_URL+"drlogin/unreggcm.php?regid=" + regId;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response unregGCM =" + response);
						// Any successful HTTP response completes with the fixed array {"1"},
						// whatever the body says.
						String[] result = {"1"};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("unregGCM");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}

	}
	/**
	 * Looks up the device's location and returns it as a one-element UserProfiling array.
	 */
	public void getUserProfiling(final BasicAsyncCallback listener) {

		// location lookup by the device's public IP
		String url =  Core.GEOIP_URL;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response detailStation =" + response);
						JSONObject object = new JSONObject(response.trim());

						// Each of the six fields is read with getString, so a reply missing any of
						// them raises JSONException, which goes to onException. lat and lon are
						// kept as text.
						String country = object.getString("country");
						String city = object.getString("city");
						String ipaddress = object.getString("query");
						String lat = object.getString("lat");
						String lon = object.getString("lon");
						String countryCode = object.getString("countryCode");

						UserProfiling profiling = new UserProfiling();
						profiling.setIpaddress(ipaddress);
						profiling.setCity(city);
						profiling.setLat(lat);
						profiling.setCountry(country);
						profiling.setCountryCode(countryCode);
						profiling.setLon(lon);

						UserProfiling[] result = {profiling};
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			// Tagged detailStation like getDetailStation, so cancelling that tag stops both
			// requests.
			jsonRequest.setTag("detailStation");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/*********************** GET STATION DETAIL ******************************************/

	public void getDetailStation(String id_station,final BasicAsyncCallback listener) {

		// ts makes every detail URL unique, so a station's counts, comments and ratings are always
		// fetched fresh instead of coming from Volley's cache. The reply is parsed by getStations,
		// usually into a single station.
		String url =  Core.SERVER_URL + "detailstationv2.php?ids=" +

				id_station

				+"&ts="+System.currentTimeMillis();



		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response detailStation =" + response);
						Station[] result = getStations(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("detailStation");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}


	/*********************** GET PROPENSI DETAIL ******************************************/

	public void getDetailPropinsi( int id_propensi,int page,
								 final BasicAsyncCallback listener) {

		String url = "";
		// id_propensi and page are ints and need no encoding. The URL is logged before sending,
		// and the reply is parsed as a Stations list.
		url =  Core.SERVER_URL + "detail_propinsiv2a.php?id_propinsi=" +
               id_propensi +"&page="+page;

		MainActivity.mlog.i(className, "url getDetailPropinsi =" + url);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response detailPropinsi =" + response);
						Station[] result = getStations(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("detailPropinsi");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	public void getBySearch( int page,String search,
								   final BasicAsyncCallback listener) {

		String url = "";
		try {
			url =  Core.SERVER_URL + "stationsv2a.php";

			// mode=3 carries the encoded search text. For example, page 0 and "jazz fm" give
			// stationsv2a.php?mode=3&page=0&search=jazz+fm&ts= followed by the milliseconds. If
			// encoding throws, such as on a null search, the method returns without calling the
			// listener.
			url +="?mode=3&page="+page +"&search=" + URLEncoder.encode(search, "UTF-8") ;

			url+="&ts="+System.currentTimeMillis();
		}catch(Exception e)
		{
			return;
		}

		MainActivity.mlog.i("Core",url);

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getBySearch =" + response);
						Station[] result = getStations(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getBySearch");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}


	/********************** GET COUNTRIES  *******************************************/


	public void getCountries( final BasicAsyncCallback listener) {

		// Fetches the country list. It has a fixed URL and no parameters, and the reply is parsed
		// into a Country array that may be null.
		String url = Core.SERVER_URL + "country.php";

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getCountries =" + response);
						Country[] result = getCountries(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getCountries");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}
	/**
	 * Parses the Countries array. Returns null when the array is absent or empty.
	 */
	private Country[] getCountries(String respString) throws Exception {
		try {
			Country[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Countries");
				if (ja != null && ja.length() > 0) {
					result = new Country[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getCountries("a", ja.optJSONObject(i));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}

	/**
	 * Builds a Country from id_countries, name and jumlah. A missing field makes the swallowed
	 * JSONException return null.
	 */
	public Country getCountries(String json, JSONObject jo) throws Exception {
		Country country = null;

		try {
			country = new Country(
					jo.getInt( "id_countries"),
					jo.getString("name"),
					jo.getInt("jumlah")
			);

		} catch (JSONException e) {
		}
		return country;
	}

	/************ POPULAR *******************/

	public void getPopular( int page,
						 final BasicAsyncCallback listener) {

		// The ts value changes only once a minute. Two popular-list requests for the same page
		// within one minute therefore share a URL and can be served from Volley's cache.
		String currentDateandTime = sdf.format(new Date());
		String url =  Core.SERVER_URL + "stationsv2a.php";

		// Uses the same endpoint as getBySearch but with mode=1.
		url+="?mode=1&page="+page;

		url+="&ts="+currentDateandTime;

		try {
			// Country precedence: a non-empty GlobalParameter.currentCountry wins, otherwise the
			// country from CacheEngine.mProfiling is used, and with neither no country parameter
			// is sent. For example, "New Zealand" is sent as country=New+Zealand.
			if (GlobalParameter.currentCountry != null && !GlobalParameter.currentCountry.equals("")) {
				url += "&country=" + URLEncoder.encode(GlobalParameter.currentCountry, "UTF-8");
			} else {
				if (CacheEngine.mProfiling != null) {
					if (CacheEngine.mProfiling.getCountry() != null) {
						url += "&country=" + URLEncoder.encode(CacheEngine.mProfiling.getCountry(), "UTF-8");
					}
				}
			}
		}catch (Exception ex)
		{

		}


		MainActivity.mlog.i(className, "Get Popular " + url);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getPopular =" + response);
						Station[] result = getStations(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getPopular");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Fetches one page of themes from POSTSERVER_URL. Only the page is sent, and the reply is
	 * parsed into a Theme array that may be null.
	 */
	public void getThemes( int page,
							final BasicAsyncCallback listener) {

		String currentDateandTime = sdf.format(new Date());
		String url =  Core.POSTSERVER_URL + "themes.php?page="+page;



		MainActivity.mlog.i(className, "Get Themes " + url);
		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getThemes =" + response);
						Theme[] result = getThemes(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getThemes");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}


	/**
	 * Fetches one page of a user's timeline. uids and page are appended unencoded, and the reply
	 * is parsed by the private getTimelines into Comment objects whose second field is 0.
	 */
	public void getTimelines(int page,String uids,final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "gettimelines.php";


		url += "?uids="+uids+"&page=" + page;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getTimeline =" + response);
						Comment[] result = getTimelines(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getTimeline");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

	/**
	 * Parses the Following array of a getfollowing reply into short Users via getFUser. Each entry
	 * carries "a" as its json. Returns null when the array is absent or empty.
	 */
	private User[] getFollowings(String respString) throws Exception {
		try {
			User[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Following");
				if (ja != null && ja.length() > 0) {
					result = new User[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
		                result[i] = getFUser("a",ja.optJSONObject(i));

					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}
	/**
	 * Fetches one page of users that uids follows. uids and page are appended unencoded, and the
	 * reply goes through getFollowings.
	 */
	public void getFollowing(int page,String uids,final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getfollowing.php";


		url += "?uids="+uids+"&page=" + page;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getFollowing =" + response);
						User[] result = getFollowings(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getFollowing");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}
	/**
	 * Parses the Followers array into short Users via getFUser, mirroring getFollowings. Returns
	 * null when the array is absent or empty.
	 */
	private User[] getFollowers(String respString) throws Exception {
		try {
			User[] result = null;
			JSONObject jo = new JSONObject(new JSONTokener((respString)));
			if (jo != null && jo.length() > 0) {
				JSONArray ja = jo.optJSONArray("Followers");
				if (ja != null && ja.length() > 0) {
					result = new User[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = getFUser("a",ja.optJSONObject(i));

					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;

		}

	}
	/**
	 * Fetches one page of followers of uids. It has the same URL shape as getFollowing but calls
	 * getfollower.php, and it is tagged getFollower.
	 */
	public void getFollower(int page,String uids,final BasicAsyncCallback listener) {

		String url = Core.SERVER_URL + "getfollower.php";


		url += "?uids="+uids+"&page=" + page;

		try {
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						MainActivity.mlog.i(className, "response getFollower =" + response);
						User[] result = getFollowers(response.trim());
						listener.onComplete(result, null);

					} catch (Exception e) {
						if (listener != null) {
							listener.onException(e, null);
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onException(new Exception(), null);
					}
				}
			});

			jsonRequest.setTag("getFollower");
			if (MainActivity.requestQueue == null) {
				MainActivity.requestQueue = Volley.newRequestQueue(MainActivity.mThis);
			}
			MainActivity.requestQueue.add(jsonRequest);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(new Exception(), null);
			}
		}


	}

}
