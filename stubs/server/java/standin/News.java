// Stand-in for the app's backend: news and special offers (one list, told apart by newsType:
// 2001 my news, 2002 my resources, 2003 pension & health, 2004 special offer, 2005 home slider)
// and the web page of each item.
package standin;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class News implements Router.Area {
	private final Store store;

	News(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/and/news", this::news);
		r.on("GET", "/page", this::page);
		// For tests only (the app never calls it): sets fields of subscriber /{subscriberID} from
		// the form ("true"/"false" as booleans), as the backend's administrators would, e.g.
		// mpfExclusiveMode; answers the fields' old values, to put them back.
		r.on("PUT", "/standin/subscriber", this::setSubscriber);
	}

	private Reply setSubscriber(Req req) throws Exception {
		JsonObject subscriber = store.first("subscribers", "subscriberID", req.seg(0));
		if (subscriber == null) {
			return Reply.error(404, "no such subscriber");
		}
		JsonObject old = new JsonObject();
		for (Map.Entry<String, String> field : req.form().entrySet()) {
			old.add(field.getKey(), subscriber.get(field.getKey()));
			String value = field.getValue();
			if (value.equals("true") || value.equals("false")) {
				subscriber.addProperty(field.getKey(), Boolean.parseBoolean(value));
			} else {
				subscriber.addProperty(field.getKey(), value);
			}
		}
		return Reply.json(old);
	}

	/**
	 * /{s}/{c}/{u}: the items for the user's company (an item names one "companyID", a list of
	 * "companies", or neither for every company); /{_id}: that item alone.
	 */
	private Reply news(Req req) {
		JsonArray out = new JsonArray();
		if (req.size() == 1) {
			JsonObject item = store.first("news", "_id", req.seg(0));
			if (item == null) {
				return Reply.error(404, "no such news");
			}
			out.add(out(item, req.lang()));
			return Reply.json(out);
		}
		String s = req.id(0), c = req.id(1), u = req.id(2);
		for (JsonObject item : store.find("news", "subscriberID", s)) {
			String company = Store.str(item, "companyID");
			JsonArray companies = item.getAsJsonArray("companies");
			if (company == null ? companies == null || c != null && companies.contains(new JsonPrimitive(c)) : company.equals(c)) {
				JsonObject o = out(item, req.lang());
				String key = Store.str(item, "notificationKey");
				o.addProperty("unread", key != null && store.first("notifications", "subscriberID", s, "companyID", c, "userID", u, "notificationKey", key) != null);
				out.add(o);
			}
		}
		return Reply.json(out);
	}

	/** An item as the app reads it, its texts in lang and its links to this server. */
	private static JsonObject out(JsonObject item, String lang) {
		String id = Store.str(item, "_id");
		JsonObject o = new JsonObject();
		for (String key : new String[] {"_id", "notificationKey", "companyID", "newsType", "lastUpdate", "newsBgColor",
				"newsContentEng", "newsContentChi", "newsContentPrc"}) {
			if (item.has(key)) {
				o.add(key, item.get(key));
			}
		}
		o.addProperty("newsTimestamp", Store.str(item, "lastUpdate"));
		o.addProperty("newsSubject", Store.byLang(item, "newsSubject", lang));
		o.addProperty("newsContent", Store.byLang(item, "newsContent", lang));
		String pdf = Store.str(item, "newsContentPdf");
		o.addProperty("newsContentURL", pdf != null ? Downloads.URL + "/files/" + pdf : Downloads.URL + "/page/" + id + "?lang=" + lang);
		o.addProperty("newsContentURLchi", Downloads.URL + "/page/" + id + "?lang=chi");
		o.addProperty("newsContentURLprc", Downloads.URL + "/page/" + id + "?lang=prc");
		String image = Store.str(item, "newsImage");
		o.addProperty("newsImageURL", image == null ? "" : Downloads.URL + "/img/" + image);
		String attach = Store.str(item, "newsAttach");
		o.addProperty("newsAttachURL", attach == null ? "" : Downloads.URL + "/files/" + attach);
		return o;
	}

	/** /{_id}?lang=: the item's subject and text as a small web page. */
	private Reply page(Req req) {
		JsonObject item = store.first("news", "_id", req.seg(0));
		if (item == null) {
			return Reply.error(404, "no such page");
		}
		String subject = html(Store.byLang(item, "newsSubject", req.lang()));
		String text = html(Store.byLang(item, "newsContent", req.lang())).replace("\n", "</p><p>");
		return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ subject + "</title></head><body><h2>" + subject + "</h2><p>" + text + "</p></body></html>");
	}

	private static String html(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
