/*
 * Builds the full page addresses that the app loads for its in-app web content. Most public
 * methods pick a fixed relative path, sometimes with an id or the user name appended, and pass it
 * to the three-argument getUrl. That method prefixes the application's scheme and host and appends
 * a common query string carrying mode, user GUID, device GUID and version code. The class keeps no
 * state, and the identity values are read from the passed application on every call, so the same
 * method can return a different address after those values change.
 */
package nl.jalnedex.mmt.api.models;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.mmt.MmtApplication;

public class UrlFactory {

    // urls home activity
    public static String showInfoHome(BaseApplication app){
        return getUrl(app, "/");
    }

    // info urls
    public static String showInfoHartslagmeter(BaseApplication app){
        return getUrl(app, "/go/i/hartslagmeter");
    }

    public static String showInfoAudiocoaching(BaseApplication app){
        return getUrl(app, "/go/i/audiocoaching");
    }

    public static String showInfoTrainingsschema(BaseApplication app){
        return getUrl(app, "/go/i/trainingsschema");
    }

    public static String showInfoPlus(BaseApplication app){
        return getUrl(app, "/go/i/plus");
    }

    // Home page url
    public static String showHomeAdvertentie(MmtApplication app){
        // Takes MmtApplication rather than BaseApplication because it also reads the default theme
        // from the app settings. The extra text starts with & so it continues the common query,
        // giving ...&versionCode=V&v=2&userTheme=T.
        return getUrl(app, "/home/minihomeandroid", "&v=2&userTheme=" + app.getSettings().getDefaultTheme());
    }

    public static String showKaartDetails(BaseApplication app, String kaartId){
        // The id is inserted into the path exactly as given, so an id of 42 yields
        // .../mobiel/mwedstrijden/details/42?mode=contentonly&... with the identity parameters
        // after it.
        return getUrl(app, "/mobiel/mwedstrijden/details/" + kaartId);
    }

    public static String showMobielAanbiedingen(BaseApplication app){
        return getUrl(app, "/mobiel/winkels/aanbiedingen");
    }

    public static String showWinkelDetails(BaseApplication app, String winkelId){
        return getUrl(app, "/mobiel/winkels/details/" + winkelId);
    }

    public static String showGroepDetails(BaseApplication app, String groepId){
        return getUrl(app, "/mobiel/groepen/details/" + groepId);
    }

    public static String showGroepsTrainingDetails(BaseApplication app, String trainingId){
        return getUrl(app, "/mobiel/groepen/training/" + trainingId);
    }

    public static String showMobielProfiel(BaseApplication app){
        // This method and showTrainingPlanDetails use a fixed scheme and host instead of the
        // application's, so changing getUrlScheme or getUrlHost does not affect them. The identity
        // parameters are still appended in the same order.
        return "https://portal.example/inapp/profile?mode=contentonly&userGuid=" + app.getUserGuid() +"&uniqueDeviceId=" + app.getDeviceGuid() + "&versionCode=" + app.getVersieCode();
    }

    public static String showTrainingPlanDetails(BaseApplication app, String excerciseId){
        // The exercise id goes into the path before the query and is followed by the same three
        // identity parameters.
        return "https://portal.example/inapp/trainingplan/details/"+ excerciseId +"?mode=contentonly&userGuid=" + app.getUserGuid() +"&uniqueDeviceId=" + app.getDeviceGuid() + "&versionCode=" + app.getVersieCode();
    }

    public static String showMobielProfielNietIngelogd(BaseApplication app){
        return getUrl(app, "/mobiel/profiel/geenprofiel");
    }

    public static String showMobielLiveTrack(BaseApplication app){
        return getUrl(app, "/mobiel/profiel/currentlivetrack");
    }

    public static String showMobielLaatsteTijd(BaseApplication app){
        return getUrl(app, "/mobiel/profiel/tijdlaatste");
    }

    public static String showMobielUitrusting(BaseApplication app){
        return getUrl(app, "/mobiel/uitrusting/");
    }

    public static String showMobielMotivatie(BaseApplication app){
        return getUrl(app, "/mobiel/motivatie/");
    }

    public static String showHardloopschoenen(BaseApplication app){
        return getUrl(app, "/hardloopschoenen/", "&view=responsive");
    }

    public static String showMobielMotivatieLivetracking(BaseApplication app){
        return getUrl(app, "/mobiel/motivatie/livetracking");
    }

    public static String showMobielPlus(BaseApplication app){
        return getUrl(app, "/mobiel/shop/plus");
    }

    public static String showMobielPlusBestellen(BaseApplication app){
        // The extra text is a fragment, not a parameter. Appended last, it gives
        // ...&versionCode=V#bestellen, so the query stays intact and the fragment is kept separate
        // from it.
        return getUrl(app, "/mobiel/shop/plus", "#bestellen");
    }

    public static String showMobielPlusZonderShop(BaseApplication app){
        // Same page as showMobielPlus with one more parameter; the leading & joins it to the
        // common query.
        return getUrl(app, "/mobiel/shop/plus", "&showShop=false");
    }

    public static String showMobielShopBestelPlus(BaseApplication app){
        return getUrl(app, "/mobiel/shop/bestel/plus-jaar");
    }

    public static String showTijdToevoegen(BaseApplication app){
        return getUrl(app, "/mobiel/mtijden/tijdcreate");
    }

    public static String showTijdDetails(BaseApplication app, String tijdId) {
        return getUrl(app, "/mobiel/mtijden/tijddetails/" + tijdId);
    }

    public static String showInschrijvingen(BaseApplication app) {
        return getUrl(app, "/mobiel/mtijden/inschrijvingen");
    }

    public static String showInschrijvingDetails(BaseApplication app, String inschrijvingId) {
        return getUrl(app, "/mobiel/mtijden/inschrijvingdetails/" + inschrijvingId);
    }

    public static String showParcoursDetails(BaseApplication app, String trainingId) {
        return getUrl(app, "/mobiel/mtijden/parcoursdetails/" + trainingId);
    }

    public static String showTrainingDetails(BaseApplication app, String trainingId) {
        return getUrl(app, "/mobiel/mhardlopen/training/" + trainingId);
    }

    public static String showSchemaDetails(BaseApplication app, String schemaId){
        return getUrl(app, "/mobiel/schemas/details/" + schemaId);
    }

    public static String showStartSchema(BaseApplication app, String schemaId){
        return getUrl(app, "/mobiel/schemas/startschema/" + schemaId);
    }

    // Profiel
    public static String showProfiel(BaseApplication app) {
        return getUrl(app, "/mobiel/mtijden/");
    }

    public static String showProfielPublic(BaseApplication app) {
        // The public profile path embeds the current user name, which is read from the application
        // on each call.
        return getUrl(app, "/mobiel/mcommunity/profiel/" + app.getUserName());
    }

    public static String showProfielEdit(BaseApplication app) {
        return getUrl(app, "/mobiel/mcommunity/editprofiel");
    }

    public static String showProfielTwitter(BaseApplication app) {
        return getUrl(app, "/mobiel/mtijden/statustwitter");
    }

    public static String showProfielFacebook(BaseApplication app) {
        return getUrl(app, "/mobiel/mtijden/statusfacebook");
    }

    private static String getUrl(BaseApplication app, String relativeUrl){
        // Delegates with an empty extra string, so the address ends right after the version code.
        return getUrl(app, relativeUrl, "");
    }

    private static String getUrl(BaseApplication app, String relativeUrl, String queryString){
        return app.getUrlScheme() + "://" + app.getUrlHost() + relativeUrl + "?mode=contentonly&userGuid=" + app.getUserGuid() +"&uniqueDeviceId=" + app.getDeviceGuid() + "&versionCode=" + app.getVersieCode() + queryString;
    }
}
