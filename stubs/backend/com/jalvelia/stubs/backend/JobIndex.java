/*
 * Stand-in backend (with JobsBackend, in place of the app's REST backend, whose host does not
 * exist): the job data of jobs.json and what is computed from it. GET search resolves the location
 * (forced cjid, place name or basename, else the country; several places give AMBIGUOUS_LOCATION,
 * none LOCATION_NOT_FOUND), filters by keywords and contract codes, orders by relevance, date or
 * salary, pages with offset/limit and adds the meta (keyword tree, resolved place with its child
 * places) and facets. Saved ads take their ad_solr_info from here; location/reverse_geocode takes
 * the nearest place.
 */
package com.jalvelia.stubs.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class JobIndex {

	/** A country (no parent) or a city (parent = its country's cjid); only cities have a position. */
	private static final class Place {
		String cjid, parent, name, basename, country_code;
		Double latitude, longitude;
	}

	private static final class Job {
		String md5, title, ad_text, display_salary, url, country_code, category, subcategory;
		Map<String, String> company, contract, site;
		List<String> locations;
		int creationtime, salary_value;
	}

	private static final class Data {
		List<Place> places;
		List<Job> jobs;
	}

	/** How far (km) location/reverse_geocode looks for a place. */
	private static final double NEAR_KM = 100;

	private final List<Place> places;
	private final List<Job> jobs;

	JobIndex() {
		// Gson reads leniently, which lets the data file open with a comment.
		try (Reader in = new InputStreamReader(JobIndex.class.getResourceAsStream("/jobs.json"), StandardCharsets.UTF_8)) {
			Data data = new Gson().fromJson(in, Data.class);
			places = data.places;
			jobs = data.jobs;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The body of GET search: a ClientResultSetSearchAds at top level. */
	Map<String, Object> search(Map<String, String> p, String defaultCountry) {
		String keywords = blankToNull(p.get("search"));
		String where = blankToNull(p.get("location_string"));
		String country = p.get("country_code") == null ? defaultCountry : p.get("country_code").toUpperCase(Locale.ROOT);
		int offset = intParam(p.get("offset"), 0);
		int limit = intParam(p.get("limit"), 10);
		List<String> words = words(keywords);
		String period = blankToNull(p.get("contract_period_code"));
		String type = blankToNull(p.get("contract_type_code"));

		List<Job> wanted = jobs.stream().filter(j -> matches(j, words, period, type)).collect(Collectors.toList());
		List<Place> suggested = new ArrayList<>();
		Place resolved = place(p.get("forced_location_cjid"));
		if (resolved == null && where != null) {
			suggested = findPlaces(where, country);
			if (suggested.size() == 1) {
				resolved = suggested.remove(0);
			}
		} else if (resolved == null) {
			resolved = places.stream().filter(pl -> pl.parent == null && pl.country_code.equals(country)).findFirst().orElse(null);
			if (resolved == null) {
				// a country the data has no place for: searched, with nothing in it
				resolved = new Place();
				resolved.cjid = "0";
				resolved.name = resolved.basename = resolved.country_code = country;
			}
		}
		Place in = resolved;
		List<Job> found = in == null ? new ArrayList<>() : wanted.stream().filter(j -> within(j, in)).collect(Collectors.toList());
		found.sort(order(p.get("order_by"), words));
		List<Job> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));

		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("result_status", in == null ? (suggested.isEmpty() ? "LOCATION_NOT_FOUND" : "AMBIGUOUS_LOCATION")
				: found.isEmpty() ? "NO_RESULTS_FOUND" : "OK");
		reply.put("found_total", found.size());
		reply.put("found_total_worldwide", wanted.size());
		reply.put("fetched_total", page.size());
		reply.put("fetched_from", offset);
		reply.put("fetched_to", offset + page.size());
		reply.put("previous_offset", Math.max(0, offset - limit));
		reply.put("next_offset", offset + page.size());
		reply.put("results", page.stream().map(j -> ad(j, words)).collect(Collectors.toList()));
		reply.put("suggested_locations", suggested.stream().map(pl -> location(pl, null)).collect(Collectors.toList()));
		Map<String, Object> meta = new LinkedHashMap<>();
		meta.put("model", model(keywords, found));
		if (in != null) {
			meta.put("resolved_query_location", location(in, places.stream()
					.filter(pl -> in.cjid.equals(pl.parent) && found.stream().anyMatch(j -> j.locations.contains(pl.cjid)))
					.map(pl -> location(pl, null)).collect(Collectors.toList())));
		}
		reply.put("meta", meta);
		Map<String, Object> facets = new LinkedHashMap<>();
		facets.put("contract_period_code", counts(found, j -> j.contract.get("period")));
		facets.put("contract_type_code", counts(found, j -> j.contract.get("type")));
		reply.put("facets", facets);
		return reply;
	}

	/** An ad as the app's AdOnline, or null when the data has no job with this md5. */
	Map<String, Object> ad(String md5) {
		return jobs.stream().filter(j -> j.md5.equals(md5)).findFirst().map(j -> ad(j, List.of())).orElse(null);
	}

	/** Takes the job out of the data, as when its ad expires. */
	void remove(String md5) {
		jobs.removeIf(j -> j.md5.equals(md5));
	}

	/** The basename of the place nearest latitude/longitude, or null when none is within NEAR_KM. */
	String nearest(double latitude, double longitude) {
		Place best = null;
		double bestKm = NEAR_KM;
		for (Place pl : places) {
			if (pl.latitude != null) {
				double km = distanceKm(latitude, longitude, pl.latitude, pl.longitude);
				if (km <= bestKm) {
					best = pl;
					bestKm = km;
				}
			}
		}
		return best == null ? null : best.basename;
	}

	private Map<String, Object> ad(Job j, List<String> words) {
		Map<String, Object> ad = new LinkedHashMap<>();
		ad.put("md5", j.md5);
		ad.put("title", j.title);
		ad.put("ad_text", j.ad_text);
		ad.put("ad_text_highlight", highlight(j.ad_text, words));
		ad.put("company", j.company);
		ad.put("contract", j.contract);
		ad.put("display_salary", j.display_salary);
		ad.put("locations", j.locations.stream().map(c -> location(place(c), null)).collect(Collectors.toList()));
		ad.put("location_cjid", j.locations.get(0));
		ad.put("site", j.site);
		ad.put("url", j.url);
		ad.put("preview_url", j.url);
		ad.put("creationtime", j.creationtime);
		ad.put("country_code", j.country_code);
		return ad;
	}

	private static Map<String, Object> location(Place pl, List<Map<String, Object>> children) {
		Map<String, Object> l = new LinkedHashMap<>();
		l.put("cjid", pl.cjid);
		l.put("name", pl.name);
		l.put("basename", pl.basename);
		l.put("children", children);
		return l;
	}

	/**
	 * The keyword tree: "Any" with the categories below it when there are no keywords, a category
	 * with its subcategories, a subcategory alone, or the keywords with the categories they hit.
	 */
	private Map<String, Object> model(String keywords, List<Job> found) {
		String name = keywords == null ? "Any" : keywords;
		Function<Job, String> child = j -> j.category;
		for (Job j : jobs) {
			if (j.category.equalsIgnoreCase(name)) {
				name = j.category;
				child = k -> k.subcategory;
				break;
			} else if (j.subcategory.equalsIgnoreCase(name)) {
				name = j.subcategory;
				child = null;
				break;
			}
		}
		Map<String, Object> model = new LinkedHashMap<>();
		model.put("name", name);
		model.put("count", String.valueOf(found.size()));
		model.put("children", child == null ? List.of() : counts(found, child));
		return model;
	}

	/** [{name, count}] per distinct value, by name. */
	private static List<Map<String, Object>> counts(List<Job> found, Function<Job, String> key) {
		Map<String, Integer> counts = new TreeMap<>();
		found.forEach(j -> counts.merge(key.apply(j), 1, Integer::sum));
		List<Map<String, Object>> out = new ArrayList<>();
		counts.forEach((name, n) -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", name);
			m.put("count", String.valueOf(n));
			out.add(m);
		});
		return out;
	}

	/** Places named exactly (name, "basename" or "name-prefix, ..."), those in the country first. */
	private List<Place> findPlaces(String where, String country) {
		String q = normalize(where);
		List<Place> all = places.stream()
				.filter(pl -> normalize(pl.name).equals(q) || normalize(pl.basename).equals(q) || normalize(pl.name).startsWith(q + ","))
				.collect(Collectors.toList());
		List<Place> inCountry = all.stream().filter(pl -> pl.country_code.equals(country)).collect(Collectors.toList());
		return inCountry.isEmpty() ? all : inCountry;
	}

	private Place place(String cjid) {
		return places.stream().filter(pl -> pl.cjid.equals(cjid)).findFirst().orElse(null);
	}

	private boolean within(Job j, Place in) {
		return j.locations.stream().anyMatch(c -> c.equals(in.cjid) || in.cjid.equals(place(c).parent));
	}

	private static boolean matches(Job j, List<String> words, String period, String type) {
		String text = text(j);
		return words.stream().allMatch(text::contains)
				&& (period == null || period.equals(j.contract.get("period")))
				&& (type == null || type.equals(j.contract.get("type")));
	}

	private static String text(Job j) {
		return (j.title + " " + j.ad_text + " " + j.company.get("name") + " " + j.category + " " + j.subcategory).toLowerCase(Locale.ROOT);
	}

	/** null: relevance (keywords in the title, then newest); "date": newest; "salary": highest. */
	private static Comparator<Job> order(String orderBy, List<String> words) {
		Comparator<Job> newest = Comparator.comparingInt((Job j) -> j.creationtime).reversed();
		if ("date".equals(orderBy)) {
			return newest;
		} else if ("salary".equals(orderBy)) {
			return Comparator.comparingInt((Job j) -> j.salary_value).reversed().thenComparing(newest);
		}
		return Comparator.comparingLong((Job j) -> words.stream().filter(j.title.toLowerCase(Locale.ROOT)::contains).count())
				.reversed().thenComparing(newest);
	}

	/** The ad text without its tags, HTML-escaped, with the keywords in bold. */
	private static String highlight(String html, List<String> words) {
		String text = html.replaceAll("<[^>]*>", " ");
		StringBuilder out = new StringBuilder();
		int last = 0;
		if (!words.isEmpty()) {
			String any = words.stream().map(Pattern::quote).collect(Collectors.joining("|"));
			Matcher m = Pattern.compile(any, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
			while (m.find()) {
				out.append(escape(text.substring(last, m.start()))).append("<b>").append(escape(m.group())).append("</b>");
				last = m.end();
			}
		}
		return out.append(escape(text.substring(last))).toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<String> words(String keywords) {
		return keywords == null ? List.of() : Arrays.stream(keywords.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
				.filter(w -> !w.isEmpty()).collect(Collectors.toList());
	}

	private static String normalize(String s) {
		return s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s;
	}

	private static int intParam(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
