// Stand-in for the remote servers the app calls over plain HTTP, none of which can be reached here:
// the Google weather feed, WeatherBug (live weather, forecast, alerts, location search), GeoNames
// (nearest postal code and place), the skin host (catalogue, downloads, previews) and the crash
// report receiver. One small HTTP server answers them all from its own data files: places.txt
// (weather per place, searched by name, code and nearest coordinates) and the skin zips under
// skins/<clock|weather>/, from which the catalogue and previews are built. Received crash reports
// are kept as files in a folder. Runs point the app's host names at it with -Djdk.net.hosts.file.
package standin;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every request goes to one handler, which picks a reply by exact path, builds it as a string or
 * bytes, and writes it through send. Weather and geography replies come from Place records that
 * places() parses afresh from places.txt on each lookup, so the file can be edited while the
 * server runs. find, nearest and locate turn a request's text, coordinates or codes into one Place
 * or null, and each reply builder has its own answer for null. Skin replies read the zips in the
 * type's folder directly. The download counts that dl.php adds to are the counts the catalogue
 * reports, and they are kept in memory only.
 */
public final class StandInServer {
    /** One line of places.txt. */
    static final class Place {
        /**
         * condition and windDir are copied as typed; temp is in Fahrenheit and wind in mph, as the
         * places.txt layout says.
         */
        String city, state, country, countryCode, zip, cityCode, condition, windDir;
        double lat, lng;
        int temp, humidity, wind;
        /**
         * Each day is {condition, high, low} and each alert is {type, title, hours}, split on
         * commas; the reply builders read them by these indexes.
         */
        List<String[]> days = new ArrayList<>();
        List<String[]> alerts = new ArrayList<>();
    }

    /**
     * Set only after a successful bind, so it holds at most one server per process.
     */
    private static HttpServer running;
    private final File dataDir;
    private final File reportDir;
    /**
     * Keyed by the zip's path string, which dl.php and catalogue build the same way from
     * skinFolder, so counts match. merge is atomic, so concurrent downloads lose no increments.
     */
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    private StandInServer(File dataDir, File reportDir) {
        this.dataDir = dataDir;
        this.reportDir = reportDir;
    }

    /**
     * Optional arguments, in order: port (80 if absent), data folder and report folder, both
     * relative to the working directory.
     */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, new File(args.length > 1 ? args[1] : "stubs/data"),
                new File(args.length > 2 ? args[2] : "target/reports"));
        System.out.println("Stand-in server running.");
    }

    /** Starts the server once; a port already served (by an earlier start) is left as it is. */
    public static synchronized void start(int port, File dataDir, File reportDir) throws IOException {
        // A second call returns here even with another port or other folders; the first server
        // keeps running unchanged.
        if (running != null) {
            return;
        }
        try {
            // Listens on loopback only. A backlog of 0 lets the system choose its default queue
            // length.
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        }
        StandInServer server = new StandInServer(dataDir, reportDir);
        // The single "/" context receives every path, and handle dispatches on it.
        running.createContext("/", server::handle);
        running.start();
    }

    /**
     * Missing or unparsable parameters and short places.txt lines throw RuntimeExceptions, which
     * become a 500 reply carrying the exception text instead of ending the exchange without a
     * reply.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/ig/api")) {
                // A missing weather parameter gives find null, which yields the problem_cause
                // reply.
                send(exchange, 200, "text/xml", google(find(q.get("weather"))));
            } else if (path.equals("/getLiveWeatherRSS.aspx")) {
                send(exchange, 200, "text/xml", live(locate(q)));
            } else if (path.equals("/getForecastRSS.aspx")) {
                send(exchange, 200, "text/xml", forecast(locate(q)));
            } else if (path.equals("/getAlertsRSS.aspx")) {
                send(exchange, 200, "text/xml", alerts(locate(q)));
            } else if (path.equals("/getLocationsXML.aspx")) {
                send(exchange, 200, "text/xml", locations(q.get("SearchString")));
            } else if (path.equals("/findNearbyPostalCodes")) {
                // GeoNames requests name longitude "lng", whereas WeatherBug requests name it
                // "long" (see locate).
                send(exchange, 200, "text/xml", (GEONAMES_XML + postalCode(nearest(q.get("lat"), q.get("lng")))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/findNearbyPlaceName")) {
                send(exchange, 200, "text/xml", (GEONAMES_XML + placeName(nearest(q.get("lat"), q.get("lng")))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/list.php")) {
                // Only featured=1 exactly restricts the list; any other value or none lists every
                // zip.
                send(exchange, 200, "text/xml", catalogue(q.get("type"), "1".equals(q.get("featured"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/dl.php")) {
                File zip = skinZip(q.get("type"), q.get("file"));
                if (zip == null) {
                    send(exchange, 404, "text/plain", "no such skin");
                } else {
                    // Counted before the bytes are sent, so a download that fails while writing
                    // still counts.
                    downloads.merge(zip.getPath(), 1, Integer::sum);
                    send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
                }
            } else if (path.startsWith("/fancywidget/")) {
                byte[] image = preview(path);
                // A missing image gets a 404 with an empty body.
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (path.equals("/crash") && "POST".equals(exchange.getRequestMethod())) {
                reportDir.mkdirs();
                byte[] body = exchange.getRequestBody().readAllBytes();
                // nanoTime gives each report its own file name, so reports arriving in turn do not
                // overwrite one another.
                Files.write(new File(reportDir, "report-" + System.nanoTime() + ".txt").toPath(), body);
                send(exchange, 200, "text/plain", "OK");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            // String.valueOf gives the exception's class name followed by its message.
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * Keys are taken raw and values are URL-decoded ('+' becomes a space). Pairs without '=' or
     * with an empty key are dropped, and a repeated key keeps its last value. Example:
     * "weather=New+York&x&=1" gives {weather="New York"}.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        // ISO-8859-1 turns any character outside Latin-1 into '?'. Replies that may carry other
        // characters are encoded as UTF-8 by the caller and passed as bytes instead.
        send(exchange, status, type, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; passing 0 would instead mean a chunked
        // body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- places ----

    /**
     * places.txt: city|state|country|countryCode|zip|cityCode|lat|lng|condition|tempF|humidity|
     * windDir|windMph|days as condition,high,low;...|alerts as type,title,hours;...
     */
    List<Place> places() throws IOException {
        List<Place> list = new ArrayList<>();
        // Read on every call, so each request re-parses the whole file and sees edits at once.
        for (String line : Files.readAllLines(new File(dataDir, "places.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a line whose alerts column is empty
            // still has 15 fields. Lines with only 14 fields are handled by the length check
            // below.
            String[] f = line.split("\\|", -1);
            Place p = new Place();
            p.city = f[0]; p.state = f[1]; p.country = f[2]; p.countryCode = f[3]; p.zip = f[4]; p.cityCode = f[5];
            p.lat = Double.parseDouble(f[6]); p.lng = Double.parseDouble(f[7]); p.condition = f[8];
            p.temp = Integer.parseInt(f[9]); p.humidity = Integer.parseInt(f[10]); p.windDir = f[11];
            p.wind = Integer.parseInt(f[12]);
            // An empty days column still yields one day {""}, and a reply that then reads its high
            // or low throws, which gives a 500.
            for (String day : f[13].split(";")) {
                p.days.add(day.split(","));
            }
            if (f.length > 14 && !f[14].isEmpty()) {
                for (String alert : f[14].split(";")) {
                    p.alerts.add(alert.split(","));
                }
            }
            list.add(p);
        }
        return list;
    }

    /** A typed place: the city, "city, state or country", or the postal code, in any case. */
    Place find(String text) throws IOException {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (Place p : places()) {
            // Places are tried in file order and the first match wins. Example: "paris, france"
            // matches city "Paris" with country "France" when the place's state is not "France".
            if (t.equalsIgnoreCase(p.city) || t.equalsIgnoreCase(p.zip) || t.equalsIgnoreCase(p.city + ", " + p.state)
                    || t.equalsIgnoreCase(p.city + ", " + p.country)) {
                return p;
            }
        }
        return null;
    }

    Place nearest(String lat, String lng) throws IOException {
        if (lat == null || lng == null) {
            return null;
        }
        // Central angle by the spherical law of cosines. min(1, …) stops rounding just above 1
        // from turning acos into NaN. A number that does not parse throws, which gives a 500.
        double la = Math.toRadians(Double.parseDouble(lat)), lo = Math.toRadians(Double.parseDouble(lng));
        Place best = null;
        double bestAngle = Double.MAX_VALUE;
        for (Place p : places()) {
            double pla = Math.toRadians(p.lat), plo = Math.toRadians(p.lng);
            double angle = Math.acos(Math.min(1, Math.sin(la) * Math.sin(pla) + Math.cos(la) * Math.cos(pla) * Math.cos(lo - plo)));
            // The strict comparison keeps the earlier place on a tie. An empty places.txt leaves
            // best null.
            if (angle < bestAngle) {
                bestAngle = angle;
                best = p;
            }
        }
        return best;
    }

    /** WeatherBug's location parameters: coordinates, a postal code or a city code. */
    Place locate(Map<String, String> q) throws IOException {
        // A lat key takes precedence over zipcode and citycode. If long is missing, nearest
        // returns null.
        if (q.containsKey("lat")) {
            return nearest(q.get("lat"), q.get("long"));
        }
        for (Place p : places()) {
            // Exact, case-sensitive comparisons, unlike find; the first place in file order wins.
            if ((q.get("zipcode") != null && q.get("zipcode").equals(p.zip))
                    || (q.get("citycode") != null && q.get("citycode").equals(p.cityCode))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Counts offset days from today in this machine's time zone. Days are named in US English:
     * "EEE" gives "Mon" and "EEEE" gives "Monday".
     */
    private static String dayName(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private static String esc(String s) {
        // & is replaced first so the entities added afterwards are not escaped twice. Only &, "
        // and < are escaped, enough for text and double-quoted attribute values.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    String google(Place p) {
        if (p == null) {
            return "<xml_api_reply version=\"1\"><weather><problem_cause data=\"\"/></weather></xml_api_reply>";
        }
        StringBuilder sb = new StringBuilder("<xml_api_reply version=\"1\"><weather><forecast_information>");
        // An empty state falls back to the country, for example "Paris, France".
        sb.append("<city data=\"").append(esc(p.city + ", " + (p.state.isEmpty() ? p.country : p.state))).append("\"/>");
        sb.append("<postal_code data=\"").append(esc(p.zip)).append("\"/><unit_system data=\"US\"/></forecast_information>");
        sb.append("<current_conditions><condition data=\"").append(esc(p.condition)).append("\"/>");
        sb.append("<temp_f data=\"").append(p.temp).append("\"/><humidity data=\"Humidity: ").append(p.humidity).append("%\"/>");
        sb.append("<wind_condition data=\"Wind: ").append(p.windDir).append(" at ").append(p.wind).append(" mph\"/></current_conditions>");
        // At most four days, day i being labelled with the weekday i days from today.
        for (int i = 0; i < 4 && i < p.days.size(); i++) {
            String[] d = p.days.get(i);
            sb.append("<forecast_conditions><day_of_week data=\"").append(dayName(i, "EEE")).append("\"/>");
            sb.append("<low data=\"").append(d[2]).append("\"/><high data=\"").append(d[1]).append("\"/>");
            sb.append("<condition data=\"").append(esc(d[0])).append("\"/></forecast_conditions>");
        }
        return sb.append("</weather></xml_api_reply>").toString();
    }

    private static final String AWS = "<aws:weather xmlns:aws=\"http://www.aws.com/aws\">";
    /** GeoNames replies in UTF-8 and says so. */
    private static final String GEONAMES_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";

    /** The live weather, with the place's sunrise and sunset for today in this machine's time zone. */
    String live(Place p) {
        if (p == null) {
            return AWS + "</aws:weather>";
        }
        Calendar today = Calendar.getInstance();
        // Sun times use the place's coordinates but this machine's time zone, not the place's.
        SunriseSunsetCalculator sun = new SunriseSunsetCalculator(new Location(p.lat, p.lng), today.getTimeZone());
        // Integer division: a temperature of 50 with wind 10 gives a feels-like of 50 - 3 = 47.
        // Today's high and low are taken from the first day.
        return AWS + "<aws:InputLocationURL>http://api.wxbug.net/weather?zip=" + p.zip + "&amp;city=" + p.cityCode
                + "</aws:InputLocationURL><aws:ob><aws:current-condition>" + esc(p.condition) + "</aws:current-condition>"
                + "<aws:feels-like>" + (p.temp - p.wind / 3) + "</aws:feels-like><aws:humidity units=\"%\">" + p.humidity
                + "</aws:humidity><aws:latitude>" + p.lat + "</aws:latitude><aws:longitude>" + p.lng + "</aws:longitude>"
                + "<aws:temp>" + p.temp + "</aws:temp><aws:temp-high>" + p.days.get(0)[1] + "</aws:temp-high><aws:temp-low>"
                + p.days.get(0)[2] + "</aws:temp-low><aws:wind-speed>" + p.wind + "</aws:wind-speed><aws:wind-direction>"
                + p.windDir + "</aws:wind-direction><aws:sunrise>" + dateParts(sun.getOfficialSunriseCalendarForDate(today))
                + "</aws:sunrise><aws:sunset>" + dateParts(sun.getOfficialSunsetCalendarForDate(today))
                + "</aws:sunset></aws:ob></aws:weather>";
    }

    String forecast(Place p) {
        if (p == null) {
            return AWS + "</aws:weather>";
        }
        StringBuilder sb = new StringBuilder(AWS).append("<aws:forecasts><aws:location><aws:city>").append(esc(p.city))
                .append("</aws:city><aws:state>").append(esc(p.state)).append("</aws:state><aws:zip>").append(p.zip)
                .append("</aws:zip><aws:citycode>").append(p.cityCode).append("</aws:citycode><aws:country>")
                .append(esc(p.country)).append("</aws:country></aws:location>");
        for (int i = 0; i < p.days.size(); i++) {
            String[] d = p.days.get(i);
            sb.append("<aws:forecast><aws:WebURL>http://api.wxbug.net/forecast?day=").append(i).append("</aws:WebURL>")
                    .append("<aws:title alttitle=\"").append(dayName(i, "EEE").toUpperCase(Locale.US)).append("\">")
                    .append(dayName(i, "EEEE")).append("</aws:title><aws:short-prediction>").append(esc(d[0]))
                    .append("</aws:short-prediction><aws:high>").append(d[1]).append("</aws:high><aws:low>").append(d[2])
                    .append("</aws:low></aws:forecast>");
        }
        return sb.append("</aws:forecasts></aws:weather>").toString();
    }

    private static String dateParts(Calendar c) {
        // Calendar months count from 0, hence the +1. Seconds are always given as 0.
        return "<aws:year number=\"" + c.get(Calendar.YEAR) + "\"/><aws:month number=\"" + (c.get(Calendar.MONTH) + 1)
                + "\"/><aws:day number=\"" + c.get(Calendar.DAY_OF_MONTH) + "\"/><aws:hour hour-24=\""
                + c.get(Calendar.HOUR_OF_DAY) + "\"/><aws:minute number=\"" + c.get(Calendar.MINUTE)
                + "\"/><aws:second number=\"0\"/>";
    }

    /** Each alert is valid for its number of hours from now. */
    String alerts(Place p) {
        StringBuilder sb = new StringBuilder(AWS).append("<aws:alerts>");
        // A null place gives an empty alerts list rather than an error.
        for (int i = 0; p != null && i < p.alerts.size(); i++) {
            String[] a = p.alerts.get(i);
            Calendar expires = Calendar.getInstance();
            // Example: hours "6" sets the expiry six hours from now. A value that is not an
            // integer throws, which gives a 500.
            expires.add(Calendar.HOUR_OF_DAY, Integer.parseInt(a[2]));
            sb.append("<aws:WebURL>http://api.wxbug.net/alert?id=").append(i).append("</aws:WebURL><aws:alert><aws:type>")
                    .append(esc(a[0])).append("</aws:type><aws:title>").append(esc(a[1])).append("</aws:title>")
                    .append("<aws:msg-summary>").append(esc(a[1])).append("</aws:msg-summary><aws:expires-date>")
                    .append(dateParts(expires)).append("</aws:expires-date></aws:alert>");
        }
        return sb.append("</aws:alerts></aws:weather>").toString();
    }

    String locations(String search) throws IOException {
        StringBuilder sb = new StringBuilder(AWS).append("<aws:locations>");
        // A missing or blank search matches nothing. Otherwise it matches any city that contains
        // it, in any case, or a zip that equals it exactly, so "york" finds "New York".
        String s = search == null ? "" : search.trim().toLowerCase(Locale.US);
        for (Place p : places()) {
            if (!s.isEmpty() && (p.city.toLowerCase(Locale.US).contains(s) || s.equals(p.zip))) {
                sb.append("<aws:location cityname=\"").append(esc(p.city)).append("\" statename=\"").append(esc(p.state))
                        .append("\" countryname=\"").append(esc(p.country)).append("\" zipcode=\"").append(p.zip)
                        .append("\" citycode=\"").append(p.cityCode).append("\" citytype=\"")
                        .append(p.zip.isEmpty() ? 1 : 0).append("\"/>");
            }
        }
        return sb.append("</aws:locations></aws:weather>").toString();
    }

    /** Postal codes are answered for US places only, as the app asks with country=US. */
    String postalCode(Place p) {
        // Requires the country code to be exactly "US".
        if (p == null || !"US".equals(p.countryCode)) {
            return "<geonames></geonames>";
        }
        return "<geonames><code><postalcode>" + p.zip + "</postalcode><name>" + esc(p.city) + "</name><countryCode>"
                + p.countryCode + "</countryCode><lat>" + p.lat + "</lat><lng>" + p.lng + "</lng><adminCode1>"
                + p.state + "</adminCode1></code></geonames>";
    }

    String placeName(Place p) {
        if (p == null) {
            return "<geonames></geonames>";
        }
        return "<geonames style=\"FULL\"><geoname><name>" + esc(p.city) + "</name><countryCode>" + p.countryCode
                + "</countryCode><countryName>" + esc(p.country) + "</countryName><adminName1>" + esc(p.state)
                + "</adminName1></geoname></geonames>";
    }

    // ---- skins ----

    private File skinFolder(String type) {
        // Any type other than "clock", null included, maps to the weather folder.
        return new File(dataDir, "skins/" + ("clock".equals(type) ? "clock" : "weather"));
    }

    File skinZip(String type, String file) {
        // Names containing "/" are refused, so the zip is looked up only among the type's folder's
        // direct entries. The name must also end in ".zip".
        if (file == null || file.contains("/") || !file.endsWith(".zip")) {
            return null;
        }
        File zip = new File(skinFolder(type), file);
        return zip.isFile() ? zip : null;
    }

    private static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The catalogue of one type: every zip in its folder, with title, author and url from the
     * skin's own text file, the zip's time, and the downloads served so far. featured.txt in the
     * folder lists the featured zips.
     */
    String catalogue(String type, boolean featuredOnly) throws IOException {
        File folder = skinFolder(type);
        File featuredList = new File(folder, "featured.txt");
        // Lines are compared with whole file names exactly, surrounding spaces included.
        List<String> featured = featuredList.isFile() ? Files.readAllLines(featuredList.toPath()) : new ArrayList<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><skins>");
        // listFiles returns null when the folder is missing, which gives an empty catalogue.
        File[] zips = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        // Sorting the Files orders the catalogue by path, that is, alphabetically by file name
        // within the folder.
        Arrays.sort(zips == null ? new File[0] : zips);
        for (File file : zips == null ? new File[0] : zips) {
            if (featuredOnly && !featured.contains(file.getName())) {
                continue;
            }
            // Strips the 4-character ".zip"; the rest names both the skin's folder inside the zip
            // and its thumbnail.
            String name = file.getName().substring(0, file.getName().length() - 4);
            String[] info;
            try (ZipFile zip = new ZipFile(file)) {
                // The text file sits at <name>/<name>.txt inside the zip, with one line each for
                // title, author and url. Without it, the title is the zip's name and author and
                // url are empty.
                String text = entryText(zip, name + "/" + name + ".txt");
                // Splits on LF or CRLF.
                info = (text == null ? name : text).split("\r?\n");
            }
            sb.append("<skin><title data=\"").append(esc(info[0].trim())).append("\"/><file data=\"").append(file.getName())
                    .append("\"/><type data=\"").append("clock".equals(type) ? "clock" : "weather")
                    .append("\"/><thumbnail data=\"").append(name).append(".jpg\"/><author data=\"")
                    .append(esc(info.length > 1 ? info[1].trim() : "")).append("\"/><url data=\"")
                    .append(esc(info.length > 2 ? info[2].trim() : "")).append("\"/><count data=\"")
                    .append(downloads.getOrDefault(file.getPath(), 0)).append("\"/><timestamp data=\"")
                    .append(file.lastModified()).append("\"/></skin>");
        }
        return sb.append("</skins>").toString();
    }

    /** /fancywidget/<clockskins|weatherskins>/<name>.jpg: the preview image inside the skin's zip. */
    byte[] preview(String path) throws IOException {
        // Example: "/fancywidget/clockskins/Foo.jpg" splits into {"", "fancywidget", "clockskins",
        // "Foo.jpg"}, four parts; deeper or shallower paths get a 404.
        String[] parts = path.split("/");
        if (parts.length != 4) {
            return null;
        }
        // A path takes a plus sign literally; only %-escapes are decoded.
        String image = URLDecoder.decode(parts[3].replace("+", "%2B"), StandardCharsets.UTF_8);
        // Everything before the last dot names the skin: "Foo.jpg" reads entry Foo/Foo.jpg from
        // Foo.zip.
        String name = image.contains(".") ? image.substring(0, image.lastIndexOf('.')) : image;
        // Any folder name other than "clockskins" maps to the weather skins.
        File zipFile = skinZip("clockskins".equals(parts[2]) ? "clock" : "weather", name + ".zip");
        if (zipFile == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            ZipEntry entry = zip.getEntry(name + "/" + image);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
    }
}
