/*
 * Stand-in of the app's REST server. It listens on 127.0.0.1 only and answers what the app asks
 * under RestApi/V1/ and RestGis/V1/, the images its data names and the data-protection page, all
 * computed from the request, the invented data set data.json beside it, and the accounts,
 * selections and messages it keeps in memory.
 */
package papserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PapServer {

	/** Default page size of every list, small so that paging is exercised. */
	private static final int PAGE_SIZE = 3;
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@([\\w-]+\\.)+[A-Za-z]{2,}$");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	record Dest(long id, String title, String localisation, double lat, double lng, float zoom) {}
	record Theme(String id, String title, String image) {}
	record Pro(int etoiles, String ouverture, String tarifs) {}
	record ProTarif(String label, int quantite, int semaine, int nuit) {}
	record Avis(String date, String date_sejour, String pseudo, String message, String reponse) {}
	record Annonce(long id, long destination, String title, String typebien, int capacite, List<String> visuels,
			List<String> themes, boolean selection, List<String> options, List<String> activites,
			List<String> composition, List<String> services, JsonObject resume, String texte1, String texte2,
			String infos, List<String> telephones, boolean has_email, String site, double lat, double lng,
			int[][] plages, Pro pro, List<ProTarif> protarifs, List<Avis> avis) {}
	record Section(String h2, List<String> p, List<String> list) {}
	record Protection(String h1, List<String> intro, List<String> list, List<Section> sections) {}
	record Data(List<Dest> destinations, List<Theme> themes, Map<String, String> labels, List<Annonce> annonces,
			Protection protection) {}
	record Account(String pass, String token) {}

	/** An answer other than success: HTTP code and message. */
	private static final class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message, null, false, false);
			this.code = code;
		}
	}

	private final Data data;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "papserver");
		t.setDaemon(true);
		return t;
	});
	private final String base;
	private final Set<String> imageNames = ConcurrentHashMap.newKeySet();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, Set<Long>> selections = new ConcurrentHashMap<>();
	private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
	private final List<String> requests = new CopyOnWriteArrayList<>();

	private PapServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(PapServer.class.getResourceAsStream("data.json"), UTF_8)) {
			data = GSON.fromJson(r, Data.class);
		}
		data.themes().forEach(t -> imageNames.add(t.image()));
		data.annonces().forEach(a -> imageNames.addAll(a.visuels()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts the server on 127.0.0.1 and the given port (0 = any free port). */
	public static PapServer start(int port) {
		try {
			return new PapServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:port/": the app's API server base. */
	public String getBaseUrl() {
		return base;
	}

	/** The bodies that contact.json accepted, in order, each with its "annonce_id" added. */
	public List<JsonObject> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	/** Each request received, in order, as "METHOD /path?query" with the query decoded. */
	public List<String> getRequests() {
		return Collections.unmodifiableList(requests);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		PapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in REST server at " + server.getBaseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			requests.add(method + " " + path + (ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery()));
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/RestApi/V1/")) {
				api(ex, method + " " + path.substring(12), q);
			} else if (path.startsWith("/RestGis/V1/")) {
				gis(ex, method + " " + path.substring(12), q);
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.substring(8, path.length() - 4), num(q.get("w"), 400), num(q.get("h"), 300)));
			} else if (path.equals("/faq/confidentialite/informations-legales")) {
				send(ex, 200, "text/html; charset=utf-8", page().getBytes(UTF_8));
			} else {
				throw new Failure(404, "unknown path");
			}
		} catch (Failure f) {
			json(ex, f.code, obj("status", 1, "error", f.getMessage()));
		} catch (RuntimeException e) {
			json(ex, 400, obj("status", 1, "error", "bad request: " + e));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String r, Map<String, String> q) throws IOException {
		String[] g;
		if (r.equals("GET thematiques.json")) {
			json(ex, 200, obj("_links", links(api(r.substring(4)), null), "count", data.themes().size(), "thematiques",
					data.themes().stream().map(t -> obj("id", t.id(), "title", t.title(),
							"_links", links(api("annonces.json?filter[thematique]=" + t.id()), null),
							"images", obj("android_mdpi", image(t.image(), 320, 120), "android_hdpi", image(t.image(), 480, 180),
									"android_xhdpi", image(t.image(), 640, 240), "iphone_retina", image(t.image(), 640, 240),
									"iphone_no_retina", image(t.image(), 320, 120)))).toList()));
		} else if (r.equals("GET annonces.json")) {
			String theme = q.get("filter[thematique]"), dest = q.getOrDefault("filter[destination]", "");
			Set<Long> sel = selection(q.get("email"), q.get("token"));
			Map<String, Object> m = paged(ex, q, "annonce", filter(q).stream().map(a -> item(a, sel)).toList(), true);
			m.put("smart", obj("target", "destination=" + (dest.isEmpty() || dest.equals("0") ? "toutes" : dest)
					+ (theme == null ? "" : ";thematique=" + theme)));
			json(ex, 200, m);
		} else if ((g = match("GET annonces/(\\d+)\\.json", r)) != null) {
			json(ex, 200, details(annonce(g[0]), selection(q.get("email"), q.get("token"))));
		} else if ((g = match("GET annonces/(\\d+)/calendriers/([^/]+)\\.json", r)) != null) {
			Annonce a = annonce(g[0]);
			if (!g[1].equals("c0") || a.plages().length == 0) {
				throw new Failure(404, "unknown calendar");
			}
			LocalDate start = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
			json(ex, 200, obj("_links", links(api(r.substring(4)), null), "annonce_id", a.id(), "id", "c0",
					"libelle", "Calendrier", "plages", Arrays.stream(a.plages()).map(p -> obj(
							"date_debut", start.plusDays(p[0]).toString(), "date_fin", start.plusDays(p[0] + p[1] - 1).toString(),
							"semaine", p[2], "semaine_promo", p[3], "nuitee", p[4], "nuitee_promo", p[5],
							"is_promo", p[3] > 0 || p[5] > 0, "is_reserve", p[6] == 1)).toList()));
		} else if ((g = match("GET annonces/(\\d+)/pro-tarifs\\.json", r)) != null) {
			Annonce a = annonce(g[0]);
			json(ex, 200, obj("_links", links(api(r.substring(4)), null), "annonce_id", a.id(),
					"_embedded", obj("pro-tarifs", a.protarifs() == null ? List.of() : a.protarifs())));
		} else if ((g = match("GET annonces/(\\d+)/appreciations\\.json", r)) != null) {
			Annonce a = annonce(g[0]);
			json(ex, 200, obj("_links", links(api(r.substring(4)), null), "annonce_id", a.id(), "count", a.avis().size(),
					"_embedded", obj("appreciation", a.avis())));
		} else if ((g = match("POST annonces/(\\d+)/contact\\.json", r)) != null) {
			json(ex, 201, contact(annonce(g[0]), body(ex)));
		} else if ((g = match("GET coordonnees/([^,/]+),([^/]+)\\.json", r)) != null) {
			double lat = Double.parseDouble(g[0]), lng = Double.parseDouble(g[1]);
			double radius = Double.parseDouble(Objects.requireNonNull(q.get("radius"), "radius"));
			List<Map<String, Object>> near = data.destinations().stream()
					.filter(d -> km(lat, lng, d.lat(), d.lng()) <= radius)
					.sorted(Comparator.comparingDouble(d -> km(lat, lng, d.lat(), d.lng())))
					.map(d -> obj("id", d.id(), "title", d.title(), "lat", d.lat(), "lng", d.lng(),
							"count", data.annonces().stream().filter(a -> a.destination() == d.id()).count(),
							"href", gis("places/" + d.id() + ".json"))).toList();
			Map<String, Object> m = paged(ex, q, "localisations", near, false);
			m.putAll(obj("lat", lat, "lng", lng, "radius", radius));
			json(ex, 200, m);
		} else if (r.equals("POST utilisateurs.json")) {
			json(ex, 200, create(body(ex)));
		} else if ((g = match("GET utilisateurs/([^/]+)/login\\.json", r)) != null) {
			Account a = accounts.get(g[0].toLowerCase(Locale.ROOT));
			json(ex, 200, a == null || !Objects.equals(a.pass(), q.get("pass")) ? obj("status", 1)
					: obj("status", 0, "token", a.token(), "email", g[0]));
		} else if ((g = match("POST utilisateurs/([^/]+)/lost-password\\.json", r)) != null) {
			json(ex, 200, obj("status", !EMAIL.matcher(g[0]).matches() ? 3
					: accounts.containsKey(g[0].toLowerCase(Locale.ROOT)) ? 0 : 1));
		} else if ((g = match("GET utilisateurs/([^/]+)/annonces\\.json", r)) != null) {
			Set<Long> sel = checked(g[0], q.get("token"));
			json(ex, 200, paged(ex, q, "annonce", sel.stream().map(id -> item(annonce(id.toString()), sel)).toList(), true));
		} else if ((g = match("(PUT|DELETE) utilisateurs/([^/]+)/annonces/(\\d+)\\.json", r)) != null) {
			Set<Long> sel = checked(g[1], q.get("token"));
			long id = annonce(g[2]).id();
			if (g[0].equals("PUT")) {
				sel.add(id);
			} else {
				sel.remove(id);
			}
			json(ex, 200, obj("status", 0));
		} else {
			throw new Failure(404, "unknown path");
		}
	}

	private void gis(HttpExchange ex, String r, Map<String, String> q) throws IOException {
		String[] g;
		if (r.equals("GET places.json")) {
			String text = norm(q.getOrDefault("filter[q]", "").trim());
			json(ex, 200, paged(ex, q, "place", data.destinations().stream().filter(d -> norm(d.title()).contains(text))
					.map(d -> obj("id", d.id(), "title", d.title(), "_links", links(gis("places/" + d.id() + ".json"), null)))
					.toList(), true));
		} else if ((g = match("GET places/(\\d+)\\.json", r)) != null) {
			Dest d = data.destinations().stream().filter(x -> x.id() == Long.parseLong(g[0])).findFirst()
					.orElseThrow(() -> new Failure(404, "unknown destination"));
			json(ex, 200, obj("id", d.id(), "title", d.title(), "localisation", d.localisation(), "lat", d.lat(),
					"lng", d.lng(), "zoom", d.zoom(), "coords", obj("lat", d.lat(), "lng", d.lng(), "zoom", d.zoom()),
					"_links", links(gis(r.substring(4)), null)));
		} else {
			throw new Failure(404, "unknown path");
		}
	}

	/** The announces that every filter the request names lets through, in data order. */
	private List<Annonce> filter(Map<String, String> q) {
		String d = q.getOrDefault("filter[destination]", ""), theme = q.get("filter[thematique]");
		long dest = d.isEmpty() ? 0 : Long.parseLong(d);
		int cap = num(q.get("filter[capacite]"), 0), max = num(q.get("filter[tarif_max]"), 0);
		LocalDate from = date(q.getOrDefault("filter[date_debut]", q.get("filter[date_fin]")));
		LocalDate to = date(q.getOrDefault("filter[date_fin]", q.get("filter[date_debut]")));
		List<String> types = values(q, "filter[typebien]"), options = values(q, "filter[options]");
		List<String> activities = values(q, "filter[activite]"), specials = values(q, "filter[specials]");
		return data.annonces().stream().filter(a -> (dest == 0 || a.destination() == dest)
				&& (theme == null || a.themes().contains(theme)) && a.capacite() >= cap
				&& (max == 0 || weekPrice(a) > 0 && weekPrice(a) <= max)
				&& (types.isEmpty() || types.contains(a.typebien()))
				&& a.options().containsAll(options) && a.activites().containsAll(activities)
				&& specials.stream().allMatch(s -> s.equals("promo") ? promo(a) : s.equals("weekend") ? nightPrice(a) > 0
						: s.equals("location-la-selection") && a.selection())
				&& (from == null || free(a, from.isBefore(to) ? from : to, from.isBefore(to) ? to : from))).toList();
	}

	/** True when no reserved period of the announce meets the days from..to. */
	private static boolean free(Annonce a, LocalDate from, LocalDate to) {
		LocalDate start = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
		return Arrays.stream(a.plages()).noneMatch(p -> p[6] == 1 && !start.plusDays(p[0]).isAfter(to)
				&& !start.plusDays(p[0] + p[1] - 1).isBefore(from));
	}

	/** Lowest weekly price (promotion first) of the free periods or camping rates; 0 if none. */
	private static int weekPrice(Annonce a) {
		IntStream pro = a.protarifs() == null ? IntStream.empty() : a.protarifs().stream().mapToInt(ProTarif::semaine);
		return IntStream.concat(Arrays.stream(a.plages()).filter(p -> p[6] == 0).mapToInt(p -> p[3] > 0 ? p[3] : p[2]), pro)
				.filter(p -> p > 0).min().orElse(0);
	}

	private static int nightPrice(Annonce a) {
		return Arrays.stream(a.plages()).filter(p -> p[6] == 0).mapToInt(p -> p[5] > 0 ? p[5] : p[4]).filter(p -> p > 0)
				.min().orElse(0);
	}

	private static boolean promo(Annonce a) {
		return Arrays.stream(a.plages()).anyMatch(p -> p[6] == 0 && (p[3] > 0 || p[5] > 0));
	}

	private Map<String, Object> item(Annonce a, Set<Long> selection) {
		int week = weekPrice(a), night = nightPrice(a);
		String l1 = "À partir de " + (week > 0 ? week : night) + " €", l2 = week > 0 ? "la semaine" : "la nuit";
		Dest d = data.destinations().stream().filter(x -> x.id() == a.destination()).findFirst().orElseThrow();
		return obj("_links", links(api("annonces/" + a.id() + ".json"), null), "annonce_id", a.id(), "title", a.title(),
				"localisation", d.title(), "capacite", a.capacite(),
				"visuels", a.visuels().stream().map(v -> image(v, 400, 300)).toList(), "appreciations", a.avis().size(),
				"is_promo", promo(a), "is_selection", a.selection(), "is_selected", selection.contains(a.id()),
				"tarifs", week == 0 && night == 0 ? null : obj("l1", l1, "l2", l2, "all", l1 + " " + l2));
	}

	private Map<String, Object> details(Annonce a, Set<Long> selection) {
		Map<String, Object> m = item(a, selection);
		m.putAll(obj("id", a.id(), "typebien", a.typebien(), "texte1", a.texte1(), "texte2", a.texte2(),
				"texte-tarifs", a.infos(), "site_internet", a.site(), "activites", labels(a.activites()),
				"composition", a.composition(), "confort", labels(a.options()), "services", a.services(),
				"telephones", a.telephones(), "fax", List.of(), "has_email", a.has_email(), "resume", a.resume(),
				"coords", obj("lat", a.lat(), "lng", a.lng(), "zoom", 14), "pub", obj(),
				"pro", a.pro() == null ? null : List.of(a.pro()),
				"partage", obj("email", obj("objet", a.title(), "corps", a.title() + ", " + m.get("localisation") + ". " + a.texte2()),
						"sms", obj("objet", a.title(), "corps", a.title() + ", " + m.get("localisation")))));
		if (a.plages().length > 0) {
			m.put("_embedded", obj("calendrier", List.of(obj("id", "c0", "annonce_id", a.id(),
					"_links", links(api("annonces/" + a.id() + "/calendriers/c0.json"), null)))));
		}
		return m;
	}

	private List<String> labels(List<String> keys) {
		return keys.stream().map(k -> data.labels().getOrDefault(k, k)).toList();
	}

	private Map<String, Object> contact(Annonce a, String body) {
		JsonObject o = JsonParser.parseString(body).getAsJsonObject();
		if (!a.has_email()) {
			throw new Failure(403, "this announce takes no messages");
		}
		for (String k : new String[] {"email", "telephone", "nom", "prenom", "date_debut", "date_fin", "message", "nb_adultes", "nb_enfants"}) {
			JsonElement e = o.get(k);
			if (e == null || !e.isJsonPrimitive() || e.getAsString().isBlank()) {
				throw new Failure(400, "missing " + k);
			}
		}
		if (!EMAIL.matcher(o.get("email").getAsString()).matches() || o.get("nb_adultes").getAsInt() < 1
				|| o.get("nb_enfants").getAsInt() < 0
				|| date(o.get("date_debut").getAsString()).isAfter(date(o.get("date_fin").getAsString()))) {
			throw new Failure(400, "invalid field");
		}
		JsonObject kept = o.deepCopy();
		kept.addProperty("annonce_id", a.id());
		messages.add(kept);
		return obj("status", 0);
	}

	private Map<String, Object> create(String body) {
		JsonObject o;
		try {
			o = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return obj("status", 1);
		}
		String email = o.has("email") ? o.get("email").getAsString() : "";
		String pass = o.has("pass") ? o.get("pass").getAsString() : null;
		if (email.isEmpty()) {
			return obj("status", 1);
		} else if (!EMAIL.matcher(email).matches()) {
			return obj("status", 3);
		}
		Account account = new Account(pass, UUID.randomUUID().toString().replace("-", ""));
		if (accounts.putIfAbsent(email.toLowerCase(Locale.ROOT), account) != null) {
			return obj("status", 2);
		}
		return obj("status", 0, "token", account.token(), "email", email);
	}

	/** The user's selection when the token is that user's, else an empty set. */
	private Set<Long> selection(String email, String token) {
		Account a = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
		return a != null && a.token().equals(token) ? checked(email, token) : Set.of();
	}

	private Set<Long> checked(String email, String token) {
		String key = email.toLowerCase(Locale.ROOT);
		Account a = accounts.get(key);
		if (a == null || !a.token().equals(token)) {
			throw new Failure(403, "wrong token");
		}
		return selections.computeIfAbsent(key, k -> new CopyOnWriteArraySet<>());
	}

	private Annonce annonce(String id) {
		return data.annonces().stream().filter(a -> String.valueOf(a.id()).equals(id)).findFirst()
				.orElseThrow(() -> new Failure(404, "unknown announce"));
	}

	/** One page of a list, with count, page links and the items under key (in _embedded or not). */
	private Map<String, Object> paged(HttpExchange ex, Map<String, String> q, String key, List<?> all, boolean embedded) {
		int size = Math.max(1, Math.min(50, num(q.get("size"), PAGE_SIZE))), page = Math.max(1, num(q.get("page"), 1));
		int n = all.size(), from = Math.min(n, (page - 1) * size), to = Math.min(n, from + size);
		String raw = ex.getRequestURI().getRawQuery(), url = base + ex.getRequestURI().getRawPath().substring(1) + "?";
		String rest = raw == null ? "" : Arrays.stream(raw.split("&")).filter(s -> !s.startsWith("page="))
				.collect(Collectors.joining("&"));
		Map<String, Object> m = obj("count", n, "page", page, "size", size, "nb_pages", (n + size - 1) / size,
				"_links", links(url + (raw == null ? "" : raw), to < n ? url + rest + (rest.isEmpty() ? "" : "&") + "page=" + (page + 1) : null));
		m.put(embedded ? "_embedded" : key, embedded ? obj(key, all.subList(from, to)) : all.subList(from, to));
		return m;
	}

	private String page() {
		Protection p = data.protection();
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(p.h1())).append("</title></head><body><h1>").append(esc(p.h1())).append("</h1>\n");
		bloc(b, p.intro(), p.list());
		for (Section s : p.sections()) {
			bloc(b.append("<h2>").append(esc(s.h2())).append("</h2>\n"), s.p(), s.list());
		}
		return b.append("</body></html>\n").toString();
	}

	/** A div of class "bloc": its first paragraph, the list that follows it, then the other paragraphs. */
	private static void bloc(StringBuilder b, List<String> paragraphs, List<String> list) {
		b.append("<div class=\"bloc\"><p>").append(esc(paragraphs.get(0))).append("</p>");
		if (!list.isEmpty()) {
			b.append("<ul>").append(list.stream().map(li -> "<li>" + esc(li) + "</li>").collect(Collectors.joining())).append("</ul>");
		}
		paragraphs.stream().skip(1).forEach(s -> b.append("<p>").append(esc(s)).append("</p>"));
		b.append("</div>\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A solid-colour PNG, the colour taken from the name, for an image the data names. */
	private byte[] png(String name, int w, int h) {
		if (!imageNames.contains(name) || w < 1 || h < 1 || w > 1024 || h > 1024) {
			throw new Failure(404, "unknown image");
		}
		return pngs.computeIfAbsent(name + "@" + w + "x" + h, k -> {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xfff) / 4096f, 0.45f, 0.8f);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	private String image(String name, int w, int h) {
		return base + "images/" + name + ".png?w=" + w + "&h=" + h;
	}

	private String api(String rel) {
		return base + "RestApi/V1/" + rel;
	}

	private String gis(String rel) {
		return base + "RestGis/V1/" + rel;
	}

	private static Map<String, Object> links(String self, String next) {
		return obj("self", obj("href", self), "next", next == null ? null : obj("href", next));
	}

	/** An ordered JSON object from key, value pairs; null values are left out of the answer. */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		return q;
	}

	/** The values of name[0], name[1]... (or of name itself). */
	private static List<String> values(Map<String, String> q, String name) {
		List<String> v = new ArrayList<>();
		q.forEach((k, value) -> {
			if (k.equals(name) || k.startsWith(name + "[")) {
				v.add(value);
			}
		});
		return v;
	}

	private static String[] match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		if (!m.matches()) {
			return null;
		}
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++) {
			g[i] = m.group(i + 1);
		}
		return g;
	}

	private static int num(String s, int otherwise) {
		return s == null || s.isBlank() ? otherwise : Integer.parseInt(s.trim());
	}

	private static LocalDate date(String s) {
		return s == null || s.isBlank() ? null : LocalDate.parse(s.trim());
	}

	private static String norm(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
				.replaceAll("[^a-z0-9]+", " ");
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), UTF_8);
	}

	private static void json(HttpExchange ex, int code, Object o) throws IOException {
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
