/*
 * Wraps each remote endpoint the app calls in one method that packs its arguments into request
 * parameters. It hands them, with the expected response model class and a success and an error
 * callback, to an inherited start...Operation helper; the methods return void, so results reach
 * the caller only through those callbacks. Most calls made for the signed-in user start from
 * getDefaultUserData() and append their own fields, while sign-in, registration, map and event
 * lookups build a list from scratch. Some calls pass an extra cache-age argument from
 * CacheManager.maxAgeFromHours, and two send a map through the JSON helper instead of name/value
 * pairs.
 */
package nl.jalnedex.core.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.api.models.AccountStatusModel;
import nl.jalnedex.core.api.models.EmptyModel;
import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.Event.EventRacesModel;
import nl.jalnedex.core.api.models.GearModel;
import nl.jalnedex.core.api.models.GenericModel;
import nl.jalnedex.core.api.models.HardloopspelTegelModel;
import nl.jalnedex.core.api.models.InschrijvingModel;
import nl.jalnedex.core.api.models.InschrijvingenModel;
import nl.jalnedex.core.api.models.KaartModel;
import nl.jalnedex.core.api.models.KwaliteitStatusModel;
import nl.jalnedex.core.api.models.LiveModel;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.core.api.models.OrderModel;
import nl.jalnedex.core.api.models.SchemaModel;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.core.api.models.UserProfileUpdate;
import nl.jalnedex.core.api.models.WeersinformatieModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each call builds its own parameter list or map, so calls share only mApiController and the
 * inherited app.
 */
public class ApiClient extends BaseApiClient
{

	/**
	 * Path prefix used only by Login, Aanmelden, ConnectFacebook, ConnectGooglePlus, Log and both
	 * LogException overloads; every other method hardcodes "android/", "event/", "race/" or
	 * "json/", so a different controller does not move those calls. Set once in the constructor
	 * and never null.
	 */
	private String mApiController;

	/**
	 * Delegates with a null controller, which the two-argument constructor turns into "android".
	 */
	public ApiClient(BaseApplication app)
	{
		this(app, null);
	}

	public ApiClient(BaseApplication app, String apiController)
	{
		super(app);
		// Null falls back to "android"; any other string is used as given and joined to paths with
		// a slash, e.g. "web" gives "web/login".
		mApiController = (apiController != null ? apiController : "android");
	}

	/**
	 * Sends the credentials together with the device id read from the application; the parsed
	 * LoginModel comes back through onCompletionRunnable.
	 */
	public void Login(String username, String password, TypedRunnable<LoginModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		// The capacity is only an initial size hint; three parameters are added.
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("username", username));
		data.add(new BasicNameValuePair("password", password));
		data.add(new BasicNameValuePair("uniqueDeviceId", app.getDeviceGuid() ));

		startAsyncPostOperation(mApiController + "/login", data, LoginModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Unlike Login, the device id comes from the caller rather than app.getDeviceGuid(). The two
	 * booleans are sent as "true" or "false", which is what boolean + "" yields.
	 */
	public void Aanmelden(String email, String password, String name, String uniqueDeviceId, boolean nieuwsbrief, boolean doNotCreateDuplicateAccount, TypedRunnable<LoginModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		// The capacity of 4 is only a starting size; the list grows to hold the six parameters
		// added below.
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("email", email));
		data.add(new BasicNameValuePair("password", password));
		data.add(new BasicNameValuePair("name", name));
		data.add(new BasicNameValuePair("uniqueDeviceId", uniqueDeviceId));
		data.add(new BasicNameValuePair("nieuwsbrief", nieuwsbrief + ""));
		data.add(new BasicNameValuePair("doNotCreateDuplicateAccount", doNotCreateDuplicateAccount + ""));

		startAsyncPostOperation(mApiController + "/aanmelden", data, LoginModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Posts a caller-supplied access token plus the device id; the reply is parsed as LoginModel,
	 * the same type Login uses.
	 */
	public void ConnectFacebook(String accessToken, TypedRunnable<LoginModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(2);
		data.add(new BasicNameValuePair("accessToken", accessToken));
		data.add(new BasicNameValuePair("uniqueDeviceId", app.getDeviceGuid() ));

		startAsyncPostOperation(mApiController + "/connectfacebook", data, LoginModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Same request shape as ConnectFacebook; only the path segment differs.
	 */
	public void ConnectGooglePlus(String accessToken, TypedRunnable<LoginModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(2);
		data.add(new BasicNameValuePair("accessToken", accessToken));
		data.add(new BasicNameValuePair("uniqueDeviceId", app.getDeviceGuid() ));

		startAsyncPostOperation(mApiController + "/ConnectGooglePlus", data, LoginModel.class, onCompletionRunnable, onErrorRunnable);
	}
	
	/**
	 * Uses a fixed "android/" path, not mApiController, and sends only the default user
	 * parameters; GetAccountStatus below sends the identical request.
	 */
	public void AccountStatus(TypedRunnable<AccountStatusModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/accountstatus", data, AccountStatusModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Goes through the JSON helper with a map so the whole list of UserProfileUpdate objects can
	 * sit under one key, which a flat name/value list does not allow; user and device ids are
	 * therefore put in by hand instead of through getDefaultUserData().
	 */
	public void UpdateUserProfile(List<UserProfileUpdate> updates, TypedRunnable<GenericModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userguid", app.getUserGuid());
		data.put("uniqueDeviceId", app.getDeviceGuid());
		data.put("updates",  updates);

		startAsyncJsonOperation("android/UpdateUserProfile", data, GenericModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Uses the POST helper rather than GET, with only the default user parameters; the reply is
	 * read as AccountStatusModel.
	 */
	public void EnableFreePlus(TypedRunnable<AccountStatusModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncPostOperation("android/EnableFreePlus", data, AccountStatusModel.class, onCompletionRunnable, onErrorRunnable);
	}
	
	/**
	 * Coordinates become text through double concatenation, e.g. 52.37 gives "52.37", while very
	 * small magnitudes switch to exponent form such as "1.0E-4".
	 */
	public void KwaliteitStatus(double latitude, double longitude, TypedRunnable<KwaliteitStatusModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		// Appends to the list getDefaultUserData() returns, so that method must hand back a
		// mutable list, and a fresh one per call, since each request adds different keys.
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("latitude", latitude + ""));
		data.add(new BasicNameValuePair("longitude", longitude + ""));

		startAsyncGetOperation("android/KwaliteitStatus", data, KwaliteitStatusModel.class, onCompletionRunnable, onErrorRunnable);
	}
	
	public void GetWeersinformatie(double latitude, double longitude, TypedRunnable<WeersinformatieModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("latitude", latitude + ""));
		data.add(new BasicNameValuePair("longitude", longitude + ""));

		// Same coordinate encoding as KwaliteitStatus, plus a one-hour maximum cache age passed to
		// the helper.
		startAsyncGetOperation("android/Weersinformatie", data, WeersinformatieModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(1));
	}

	public void GetHardloopspelTegelsNabij(double latitude, double longitude, TypedRunnable<HardloopspelTegelModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("latitude", latitude + ""));
		data.add(new BasicNameValuePair("longitude", longitude + ""));

		startAsyncGetOperation("android/HardloopspelTegelsNabij", data, HardloopspelTegelModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Asks for one tile by its integer id, appended as decimal text.
	 */
	public void GetHardloopspelTegelStand(int hexagonId, TypedRunnable<HardloopspelTegelModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("hexagonId", hexagonId + ""));

		startAsyncGetOperation("android/HardloopspelTegelStand", data, HardloopspelTegelModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Sends only the username, with no user or device ids, and reads the answer into LoginModel.
	 */
	public void IsGebruikersnaamBeschikbaar(String username, TypedRunnable<LoginModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("username", username));

		startAsyncGetOperation("android/IsGebruikersnaamBeschikbaar", data, LoginModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * "v" is fixed at "5", as in the other two newer map calls.
	 */
	public void GetKaartSamenvatting(TypedRunnable<KaartModel.KaartSamenvattingModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("v", "5"));

		startAsyncGetOperation("android/kaartsamenvatting", data, KaartModel.KaartSamenvattingModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Uses the same "android/kaartgegevens" path as GetKaartGegevens and differs only in
	 * parameters. This one sends a marker-type filter with "v" of "5" and expects
	 * KaartMarkersModel. The older call sends a day count with "v" of "2" and expects KaartModel.
	 */
	public void GetKaartGegevensNew(int markerType, TypedRunnable<KaartModel.KaartMarkersModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("filterMarkerType", markerType + ""));
		data.add(new BasicNameValuePair("v", "5"));

		startAsyncGetOperation("android/kaartgegevens", data, KaartModel.KaartMarkersModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * markerId and markerType are both sent as decimal text together with the version parameter.
	 */
	public void GetKaartMarkerInfo(int markerType, int markerId, TypedRunnable<KaartModel.KaartMarkerInfoModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("markerId", markerId + ""));
		data.add(new BasicNameValuePair("markerType", markerType + ""));
		data.add(new BasicNameValuePair("v", "5"));

		startAsyncGetOperation("android/kaartmarkerinfo", data, KaartModel.KaartMarkerInfoModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void GetKaartGegevens(int aantalDagenVooruit, TypedRunnable<KaartModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("aantalDagenVooruit", aantalDagenVooruit + ""));
		data.add(new BasicNameValuePair("v", "2"));

		startAsyncGetOperation("android/kaartgegevens", data, KaartModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Event and race calls put the id in the path and send an empty parameter list. Only the cache
	 * age differs: ten hours here and for race points of interest, four for news, photos and
	 * videos, and half an hour for Twitter and Facebook updates.
	 */
	public void GetEventTracks(int eventId, TypedRunnable<EventRacesModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);

		startAsyncGetOperation("event/races/" + eventId, data, EventRacesModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(10));
	}

	public void GetEventPOIs(int raceId, TypedRunnable<EventRacesModel.TrackPoiModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);

		startAsyncGetOperation("race/pointsofinterest/" + raceId, data, EventRacesModel.TrackPoiModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(10));
	}

	public void GetEventNewsUpdates(int eventId, TypedRunnable<EventNewsModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);

		startAsyncGetOperation("event/newsupdates/" + eventId, data, EventNewsModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(4));
	}

	public void  GetEventTwitterUpdates(int eventId, TypedRunnable<EventNewsModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(0);

		startAsyncGetOperation("event/twitterupdates/" + eventId, data, EventNewsModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(0.5));
	}

	public void GetEventFacebookUpdates(int eventId, TypedRunnable<EventNewsModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(0);

		startAsyncGetOperation("event/facebookupdates/" + eventId, data, EventNewsModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(0.5));
	}

	public void GetEventPhotos(int eventId, TypedRunnable<EventMediaModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(0);

		startAsyncGetOperation("event/photos/" + eventId, data, EventMediaModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(4));
	}

	public void GetEventVideos(int eventId, TypedRunnable<EventMediaModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(0);

		startAsyncGetOperation("event/videos/" + eventId, data, EventMediaModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(4));
	}

	/**
	 * The query is the only parameter, with no user ids, matching the capacity of 1.
	 */
	public void FindEventParticipants(int eventId, String query, TypedRunnable<EventParticipantModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(1);
		data.add(new BasicNameValuePair("query", query));

		startAsyncGetOperation("event/findparticipants/" + eventId, data, EventParticipantModel.class, onCompletionRunnable, onErrorRunnable);
	}
	
    /**
     * Shop data is parsed into KaartModel, the same type the group call and the older map call
     * use.
     */
    public void GetWinkelGegevens(TypedRunnable<KaartModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(0);

		startAsyncGetOperation("android/winkelgegevens", data, KaartModel.class, onCompletionRunnable, onErrorRunnable);
	}
	
    public void GetGroepGegevens(TypedRunnable<KaartModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);

		startAsyncGetOperation("android/groepgegevens", data, KaartModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Requests "android/statistiekenvoorgebruiker"; StatistiekenVoorGebruikerModel is shared with
	 * the planned-times, friends' times, search and duel lookups below.
	 */
	public void GetProfiel(TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/statistiekenvoorgebruiker", data, StatistiekenVoorGebruikerModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void GetGeplandeTijden(TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/GetGeplandeTijden", data, StatistiekenVoorGebruikerModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Identical to AccountStatus: same path, parameters and model class.
	 */
	public void GetAccountStatus(TypedRunnable<AccountStatusModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/accountstatus", data, AccountStatusModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Requests "android/GetMijnIntervaltrainingen"; the reply shares InschrijvingenModel with
	 * GetMijnRoutes.
	 */
	public void GetMijnTrainingen(TypedRunnable<InschrijvingenModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/GetMijnIntervaltrainingen", data, InschrijvingenModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void GetTrainingsschemas(TypedRunnable<SchemaModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		// With a custom theme, the theme name from settings is added and a theme-specific path is
		// used; otherwise the generic schema list is requested. Both branches pass a half-hour
		// cache age.
		if( app.getSettings().isCustomTheme() )
		{
			data.add(new BasicNameValuePair("thema", app.getSettings().getDefaultTheme()));
			startAsyncGetOperation("android/TrainingsschemasVoorThema", data, SchemaModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(0.5));
		}
		else
		{
			startAsyncGetOperation("android/Trainingsschemas", data, SchemaModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(0.5));
		}
	}

	public void GetMijnRoutes(TypedRunnable<InschrijvingenModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/GetMijnRoutes", data, InschrijvingenModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Every id is optional: a null becomes an empty string value, so all four keys are always in
	 * the list. The reply is read straight into the Inschrijving class from the activity package
	 * rather than a models type.
	 */
	public void GetInschrijving(Integer inschrijvingId, Integer trainingId, Integer parcoursId, Integer tijdId, TypedRunnable<Inschrijving> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("id", inschrijvingId != null ? inschrijvingId.toString() : ""));
		data.add(new BasicNameValuePair("trainingId", trainingId != null ? trainingId.toString() : ""));
		data.add(new BasicNameValuePair("parcoursId", parcoursId != null ? parcoursId.toString() : ""));
		data.add(new BasicNameValuePair("tijdId", tijdId != null ? tijdId.toString() : ""));

		startAsyncGetOperation("android/getinschrijvingdetails", data, Inschrijving.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Unlike LogException, this adds the default user parameters, uses GET and reports the outcome
	 * to the callbacks.
	 */
	public void Log(String message, TypedRunnable<GenericModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("message", message));

		startAsyncGetOperation(mApiController + "/log", data, GenericModel.class, onCompletionRunnable, onErrorRunnable);
	}

	// region Live

	public void LiveStart(Integer parcoursId, TypedRunnable<LiveModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		// A null parcoursId is sent as an empty value rather than left out. The start, pause and
		// stop calls use the "json/" prefix; LiveTrackLaden uses "android/GetMijnLiveTrack".
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("parcoursId", parcoursId != null ? parcoursId.toString() : ""));

		startAsyncGetOperation("json/livestart", data, LiveModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void LivePause(TypedRunnable<LiveModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("json/livepause", data, LiveModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void LiveStop(TypedRunnable<LiveModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("json/livestop", data, LiveModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void LiveTrackLaden(TypedRunnable<LiveModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/GetMijnLiveTrack", data, LiveModel.class, onCompletionRunnable, onErrorRunnable);
	}

	// endregion

	public void TijdenVriendenLaden(TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		// Sends only the default user parameters.
		List<NameValuePair> data = getDefaultUserData();

		startAsyncGetOperation("android/GetTijdenVrienden", data, StatistiekenVoorGebruikerModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void ZoekMijnTijden(Integer afstandMin, Integer afstandMax, Date datumMin, Date datumMax, TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		// Distance bounds count only when positive: null, zero or negative leaves the key out
		// entirely, so 0 means no limit on that side.
		if( afstandMin != null && afstandMin > 0 )
		{
			data.add(new BasicNameValuePair("afstandMin", afstandMin.toString()));
		}
		if( afstandMax != null && afstandMax > 0 )
		{
			data.add(new BasicNameValuePair("afstandMax", afstandMax.toString()));
		}
		// Dates are optional in the same way; a null date adds no key.
		if( datumMin != null )
		{
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			// The pattern gives a four-digit year and zero-padded two-digit month and day, in the
			// default time zone.
			data.add(new BasicNameValuePair("datumMin", new SimpleDateFormat("yyyy-MM-dd").format(datumMin)));
		}
		if( datumMax != null )
		{
			data.add(new BasicNameValuePair("datumMax", new SimpleDateFormat("yyyy-MM-dd").format(datumMax)));
		}

		startAsyncGetOperation("android/ZoekMijnTijden", data, StatistiekenVoorGebruikerModel.class, onCompletionRunnable, onErrorRunnable);
	}

	public void FindDuels(int distanceInM, float speed, boolean nearMe, TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		// The three values are sent as text: a speed of 10.5f gives "10.5", and nearMe gives
		// "true" or "false".
		data.add(new BasicNameValuePair("distanceInM", ""+distanceInM));
		data.add(new BasicNameValuePair("speedInKmH", ""+speed));
		data.add(new BasicNameValuePair("nearMe", ""+nearMe));

		// Passes null explicitly as the cache argument, choosing the six-argument helper overload
		// rather than the five-argument form the other calls use.
		startAsyncGetOperation("android/FindDuels", data, StatistiekenVoorGebruikerModel.class, onCompletionRunnable, onErrorRunnable, null);
	}

	public void UitrustingLaden(TypedRunnable<GearModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();

		// Passes the longest cache age in this class, 24 hours.
		startAsyncGetOperation("android/GetMyGear", data, GearModel.class, onCompletionRunnable, onErrorRunnable, CacheManager.maxAgeFromHours(24));
	}

	/**
	 * Like UpdateUserProfile, this sends the name and list of exercise summaries in a map through
	 * the JSON helper, with user and device ids added by hand. The target path is
	 * "android/IntervaltrainingToevoegen".
	 */
	public void IntervaltrainingOpslaan(String naam, List<InschrijvingModel.OefeningSamenvatting> oefeningen, TypedRunnable<GenericModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userguid", app.getUserGuid());
		data.put("uniqueDeviceId", app.getDeviceGuid());
		data.put("naam",  naam);
		data.put("oefeningen",  oefeningen);

		startAsyncJsonOperation("android/IntervaltrainingToevoegen", data, GenericModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Posts without user ids and with null for both callbacks, so this method gives the caller no
	 * way to observe success or failure; EmptyModel is the reply type.
	 */
	public void LogException(String message, String stacktrace, String version)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("version", version));
		data.add(new BasicNameValuePair("message", message));
		data.add(new BasicNameValuePair("stacktrace", stacktrace));

		startAsyncPostOperation(mApiController + "/logexception", data, EmptyModel.class, null, null);
	}

	/**
	 * Same as the three-argument overload, plus an appname key sent first.
	 */
	public void LogException(String appName, String message, String stacktrace, String version)
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>(4);
		data.add(new BasicNameValuePair("appname", appName));
		data.add(new BasicNameValuePair("version", version));
		data.add(new BasicNameValuePair("message", message));
		data.add(new BasicNameValuePair("stacktrace", stacktrace));

		startAsyncPostOperation(mApiController + "/logexception", data, EmptyModel.class, null, null);
	}

	/**
	 * The SKU goes under the key productKey together with the default user parameters; the reply
	 * is parsed as OrderModel.
	 */
	public void StartInAppPurchase(String productSKU, TypedRunnable<OrderModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("productKey", productSKU));

		startAsyncPostOperation("android/StartInAppPurchase", data, OrderModel.class, onCompletionRunnable, onErrorRunnable);
	}

	/**
	 * Forwards the market's JSON data and its signature with the product key. developerPayload is
	 * renamed to verificationPayload on the way, so callers pass the payload and the server
	 * receives it under that key.
	 */
	public void CompleteInAppPurchase(String developerPayload, String productSKU, String jsonDataFromMarket, String signature, TypedRunnable<OrderModel> onCompletionRunnable, TypedRunnable<Exception> onErrorRunnable)
	{
		List<NameValuePair> data = getDefaultUserData();
		data.add(new BasicNameValuePair("verificationPayload", developerPayload));
		data.add(new BasicNameValuePair("productKey", productSKU));
		data.add(new BasicNameValuePair("data", jsonDataFromMarket));
		data.add(new BasicNameValuePair("signature", signature));

		startAsyncPostOperation("android/CompleteInAppPurchase", data, OrderModel.class, onCompletionRunnable, onErrorRunnable);
	}
}
