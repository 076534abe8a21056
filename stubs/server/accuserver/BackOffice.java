// Stand-in for the back-office server: the data it holds and the answer to every action the client sends.
package accuserver;

import static accuserver.Tags.bool;
import static accuserver.Tags.el;
import static accuserver.Tags.fmt;
import static accuserver.Tags.get;
import static accuserver.Tags.list;
import static accuserver.Tags.lng;
import static accuserver.Tags.num;
import static accuserver.Tags.text;
import static accuserver.Tags.unescape;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackOffice {
    static final String ADJUSTMENT = "AdjustmentSession", RECEIVING = "ReceivingSession", PRICE_CHANGE = "PriceChangeSession";
    private static final String OK = "<Status>OK</Status>";
    private static final int SEARCH_LIMIT = 200;

    private static final List<String> ITEM_FIELDS = List.of("Code", "Name", "Price", "Price1", "Price2", "Price3", "Price4", "Price5",
            "Cost", "List", "AccountingCode", "Description", "AlternateDescription", "Type", "Available", "OnHand", "InventoryAccount",
            "BarcodeTemplate", "ItemCategory", "SalesAccount", "VatCode", "Taxable", "Scale", "NoDiscount", "IsStock", "ChoiceGroup",
            "Serialized", "NoPartialQuantity", "Changed");
    private static final List<String> ITEM_NUMBERS = List.of("Price", "Price1", "Price2", "Price3", "Price4", "Price5", "Cost", "List",
            "Available", "OnHand");
    private static final List<String> ITEM_FLAGS = List.of("Taxable", "Scale", "NoDiscount", "IsStock", "Serialized",
            "NoPartialQuantity", "Changed");
    private static final List<String> USER_FIELDS = List.of("Id", "Passcode", "Group", "Access", "Till", "LogOutTime", "SingleTill",
            "ServerId", "IsServer", "OpenOrderCount");
    private static final List<String> LINE_FIELDS = List.of("Count", "PriceChange", "PriceLevel1Change", "PriceLevel2Change",
            "PriceLevel3Change", "PriceLevel4Change", "PriceLevel5Change", "ReceivedCost", "Created", "CountSentToAccounting", "User",
            "Removed", "InventoryBarcodeCount");
    private static final List<String> PRODUCT_LINE_FIELDS = List.of("Id", "Description", "ItemType", "SalesAccount", "Taxable",
            "VatCode", "Scale", "NoDiscount", "IsStock", "Serialized", "NoPartialQuantity", "ChoiceGroup", "ItemCategory", "MenuKeyPage",
            "ButtonColor", "KeysetName");
    private static final Map<String, List<String>> HEAD_FIELDS = Map.of(
            ADJUSTMENT, List.of("Name", "Location", "Closed", "Created", "SentToAccounting", "User"),
            RECEIVING, List.of("Vendor", "PONumber", "Closed", "Created", "SentToAccounting", "User"),
            PRICE_CHANGE, List.of("Closed", "Created", "SentToAccounting", "User"));
    private static final Pattern SITE_CONFIG = Pattern.compile("(.+)-SiteSettings_(Portrait|Landscape)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONFIG_LINE = Pattern.compile("<(Settings|Module)\\b[^>]*>(.*?)</\\1>", Pattern.DOTALL);

    static final class Session {
        final String kind;
        int id;
        final Map<String, String> head = new LinkedHashMap<>();
        final List<Map<String, String>> lines = new ArrayList<>();

        Session(String kind) {
            this.kind = kind;
        }
    }

    private final Map<String, Map<String, String>> items = new LinkedHashMap<>();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> vendors = new ArrayList<>();
    private final List<Map<String, String>> itemTypes = new ArrayList<>();
    private final List<Map<String, String>> itemCategories = new ArrayList<>();
    private final List<Map<String, String>> productLines = new ArrayList<>();
    private final List<String> salesAccounts = new ArrayList<>();
    private final Map<String, String> templates = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Map<String, String>> literals = new ArrayList<>();
    private final Map<String, String> configs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, TreeMap<Integer, Session>> sessions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    BackOffice(String data) {
        for (String kind : HEAD_FIELDS.keySet())
            sessions.put(kind, new TreeMap<>());
        for (String s : list(get(data, "Users"), "User"))
            users.add(record(s, USER_FIELDS, "AccountingIntegration", "RecommendedVersion", "RequiredVersion"));
        for (String s : list(get(data, "Items"), "Item"))
            putItem(parseItem(s, true));
        for (String s : list(get(data, "Vendors"), "Vendor"))
            vendors.add(record(s, List.of("Code", "Name")));
        for (String s : list(get(data, "ItemTypes"), "ItemType"))
            itemTypes.add(record(s, List.of("Type", "Selected")));
        for (String s : list(get(data, "ItemCategories"), "ItemCategory"))
            itemCategories.add(record(s, List.of("Type", "Category", "DeliScale")));
        for (String s : list(get(data, "ProductLines"), "ProductLine"))
            productLines.add(record(s, PRODUCT_LINE_FIELDS));
        for (String s : list(get(data, "SalesAccounts"), "SalesAccount"))
            salesAccounts.add(s.trim());
        for (String s : list(get(data, "ZebraTemplates"), "ZebraTemplate"))
            templates.put(get(s, "Name").trim(), get(s, "Zpl").trim());
        for (String s : list(get(data, "Literals"), "Literal"))
            literals.add(record(s, List.of("Name", "Text")));
        for (String s : list(get(data, "Configs"), "Config"))
            configs.put(get(s, "Name").trim(), configLines(get(s, "Data")));
    }

    private static Map<String, String> record(String s, List<String> fields, String... more) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String f : fields)
            r.put(f, get(s, f).trim());
        for (String f : more)
            r.put(f, get(s, f).trim());
        return r;
    }

    private static String configLines(String s) {
        StringBuilder b = new StringBuilder();
        for (String line : s.split("\r?\n"))
            if (!line.trim().isEmpty())
                b.append(line.trim()).append("\r\n");
        return b.toString();
    }

    synchronized String handle(String request) {
        String action = get(request, "Action").trim().toLowerCase(Locale.ROOT);
        switch (action) {
            case "ping": return OK;
            case "getaccucountclientconfig": return getConfig(unescape(get(request, "DeviceId")).trim());
            case "updateaccucountclientconfig": return updateConfig(request);
            case "getliterals": return getLiterals();
            case "login": return login(request);
            case "getitem": return getItem(request);
            case "getitems": return getItems(request);
            case "getitemsbysearch": return search(request);
            case "getallvendors": return getVendors();
            case "getadjustmentsessions": return getSessions(ADJUSTMENT, request);
            case "getreceivingsessions": return getSessions(RECEIVING, request);
            case "getpricechangesessions": return getSessions(PRICE_CHANGE, request);
            case "getadjustmentsessionbyid": return getSessionById(ADJUSTMENT, get(request, "AdjustmentSessionId"));
            case "getreceivingsessionbyid": return getSessionById(RECEIVING, get(request, "ReceivingSessionId"));
            case "updateadjustmentsession": return updateSession(ADJUSTMENT, request);
            case "updatereceivingsession": return updateSession(RECEIVING, request);
            case "updatepricechangesession": return updateSession(PRICE_CHANGE, request);
            case "processpricechangesession": return processPriceChanges(request);
            case "exportitemadjustmentsrequest": return exportAdjustments(request);
            case "exportitemreceivingrequest": return exportReceipts(request);
            case "saveallitems": return saveItems(request);
            case "updateitembarcodetemplatename": return updateTemplateName(request);
            case "getallitemtypes": return getItemTypes();
            case "getallitemcategories": return getItemCategories();
            case "getallproductlines": return getProductLines();
            case "getsalesaccounts": return getSalesAccounts();
            case "getzebraconfigfiles": return getTemplateNames();
            case "getzebraconfig": return getTemplate(unescape(get(request, "ConfigName")).trim());
            case "log":
                System.out.println("AccuServer log: " + unescape(get(request, "Message")));
                return OK;
            case "getimage": return "<Status>NOT_FOUND</Status><Data></Data>";
            case "getcompanyinfo": return OK;
            case "getpricingsetup":
                return OK + "<PricingSetup><PriceColumn>0</PriceColumn><PriceLimit>0.0</PriceLimit>"
                        + "<QuantityLimit>0.0</QuantityLimit><RepriceCheck>false</RepriceCheck></PricingSetup>";
            default: return "<Status>UNKNOWN_ACTION</Status>";
        }
    }

    // ---- configuration ----

    synchronized String config(String name) {
        String stored = configs.get(name);
        if (stored != null && !stored.isBlank())
            return stored;
        if (name.equalsIgnoreCase("AccuCountModules")) {
            String portrait = configs.get("AccuCount"), landscape = configs.get("AccuCount_Tablet");
            if (portrait == null && landscape == null)
                return null;
            return "<Portrait>\r\n" + (portrait == null ? "" : portrait) + "</Portrait>\r\n<Landscape>\r\n"
                    + (landscape == null ? "" : landscape) + "</Landscape>\r\n";
        }
        Matcher m = SITE_CONFIG.matcher(name);
        if (!m.matches())
            return null;
        String base = configs.get(m.group(1));
        String site = configs.get("SiteSettings_" + m.group(2));
        if (base == null || base.isBlank() || site == null || site.isBlank())
            return null;
        return merge(base, site);
    }

    private static String merge(String base, String site) {
        Map<String, String> lines = new LinkedHashMap<>();
        for (String text : new String[] { base, site }) {
            Matcher m = CONFIG_LINE.matcher(text);
            while (m.find()) {
                String key = m.group(1).equals("Settings") ? "Settings" : "Module:" + m.group(2).trim().toLowerCase(Locale.ROOT);
                lines.put(key, m.group().trim());
            }
        }
        return String.join("\r\n", lines.values()) + "\r\n";
    }

    private String getConfig(String name) {
        String data = config(name);
        return data == null ? "<Status>NOT_FOUND</Status><Data></Data>" : OK + "<Data>" + data + "</Data>";
    }

    private String updateConfig(String request) {
        String name = unescape(get(request, "DeviceId")).trim();
        if (name.isEmpty())
            return "<Status>FAILED</Status>";
        configs.put(name, get(request, "FileContent"));
        return OK;
    }

    private String getLiterals() {
        StringBuilder b = new StringBuilder(OK);
        for (Map<String, String> l : literals)
            b.append("<Literal>").append(el("Name", text(l.get("Name")))).append(el("Text", text(l.get("Text")))).append("</Literal>\r\n");
        return b.toString();
    }

    // ---- users ----

    private String login(String request) {
        String passcode = unescape(get(request, "Passcode")).trim();
        Map<String, String> user = null;
        for (Map<String, String> u : users)
            if (!passcode.isEmpty() && u.get("Passcode").equals(passcode))
                user = u;
        if (user == null)
            return "<Status>FAILED</Status><Data><User><Id>USER NOT VALID</Id><Passcode></Passcode><Group></Group><Access>0</Access>"
                    + "<Till></Till><LogOutTime>0</LogOutTime><SingleTill>false</SingleTill><ServerId>0</ServerId><IsServer>false</IsServer>"
                    + "<OpenOrderCount>0</OpenOrderCount><SessionToken></SessionToken></User></Data>"
                    + "<AccountingIntegration>false</AccountingIntegration>";
        StringBuilder b = new StringBuilder(OK).append("<Data><User>");
        for (String f : USER_FIELDS) {
            String v = user.get(f);
            if (List.of("Access", "LogOutTime", "ServerId", "OpenOrderCount").contains(f))
                v = String.valueOf(lng(v));
            else if (f.equals("SingleTill") || f.equals("IsServer"))
                v = String.valueOf(bool(v));
            b.append(el(f, text(v)));
        }
        b.append(el("SessionToken", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()))).append("</User></Data>");
        b.append(el("AccountingIntegration", bool(user.get("AccountingIntegration"))));
        for (String f : List.of("RequiredVersion", "RecommendedVersion"))
            if (!user.get(f).isEmpty())
                b.append(el(f, user.get(f)));
        return b.toString();
    }

    // ---- items ----

    private static Map<String, String> parseItem(String s, boolean fromDataFile) {
        Map<String, String> item = new LinkedHashMap<>();
        for (String f : ITEM_FIELDS) {
            String v = get(s, f).trim();
            item.put(f, ITEM_NUMBERS.contains(f) ? fmt(num(v)) : ITEM_FLAGS.contains(f) ? String.valueOf(bool(v)) : text(v));
        }
        item.put("IsRecipe", String.valueOf(fromDataFile && bool(get(s, "IsRecipe"))));
        if (item.get("Name").isEmpty())
            item.put("Name", item.get("Description"));
        return item;
    }

    private void putItem(Map<String, String> item) {
        if (!item.get("Code").isEmpty())
            items.put(item.get("Code").toLowerCase(Locale.ROOT), item);
    }

    private static String itemXml(Map<String, String> item) {
        StringBuilder b = new StringBuilder("<Item>");
        for (String f : ITEM_FIELDS)
            b.append(el(f, f.equals("List") ? item.get("Price") : f.equals("Available") ? item.get("OnHand") : text(item.get(f))));
        return b.append("</Item>\r\n").toString();
    }

    private Map<String, String> findItem(String code) {
        code = code.trim();
        Map<String, String> item = items.get(code.toLowerCase(Locale.ROOT));
        if (item == null && code.matches("\\d{8,14}"))
            for (Map<String, String> candidate : items.values())
                if (candidate.get("Code").matches("\\d{8,14}") && stripZeros(candidate.get("Code")).equals(stripZeros(code)))
                    item = candidate;
        return item;
    }

    private static String stripZeros(String digits) {
        return digits.replaceFirst("^0+", "");
    }

    private String getItem(String request) {
        Map<String, String> item = findItem(unescape(get(request, "Code")));
        if (item == null || (bool(get(request, "StockOnly")) && !bool(item.get("IsStock"))))
            return OK;
        return OK + itemXml(item);
    }

    private String getItems(String request) {
        String code = unescape(get(request, "Code")).trim();
        if (!code.isEmpty()) {
            Map<String, String> item = findItem(code);
            return item == null ? OK : OK + itemXml(item);
        }
        StringBuilder b = new StringBuilder(OK);
        items.values().stream().limit(SEARCH_LIMIT).forEach(item -> b.append(itemXml(item)));
        return b.toString();
    }

    private String search(String request) {
        String filter = unescape(get(request, "Filter")).trim().toLowerCase(Locale.ROOT);
        boolean recipes = bool(get(request, "IncludeRecipes")), stockOnly = bool(get(request, "StockOnly"));
        StringBuilder b = new StringBuilder(OK);
        int found = 0;
        for (Map<String, String> item : items.values()) {
            if ((stockOnly && !bool(item.get("IsStock"))) || (!recipes && bool(item.get("IsRecipe"))))
                continue;
            String haystack = (item.get("Code") + "\n" + item.get("Name") + "\n" + item.get("Description")).toLowerCase(Locale.ROOT);
            if (haystack.contains(filter)) {
                b.append(itemXml(item));
                if (++found == SEARCH_LIMIT)
                    break;
            }
        }
        return b.toString();
    }

    private String saveItems(String request) {
        for (String s : list(request, "Item")) {
            Map<String, String> item = parseItem(s, false);
            Map<String, String> old = findItem(item.get("Code"));
            if (old != null && old.get("Code").equalsIgnoreCase(item.get("Code"))) {
                item.put("OnHand", old.get("OnHand"));
                item.put("IsRecipe", old.get("IsRecipe"));
            }
            putItem(item);
        }
        return OK;
    }

    private String updateTemplateName(String request) {
        String s = get(request, "Item");
        Map<String, String> item = findItem(get(s, "Code"));
        if (item != null)
            item.put("BarcodeTemplate", text(get(s, "BarcodeTemplate").trim()));
        return OK;
    }

    // ---- lookup lists ----

    private String getVendors() {
        StringBuilder b = new StringBuilder(OK);
        for (Map<String, String> v : vendors)
            b.append("<Vendor>").append(el("Code", text(v.get("Code")))).append(el("Name", text(v.get("Name")))).append("</Vendor>\r\n");
        return b.toString();
    }

    private String getItemTypes() {
        StringBuilder b = new StringBuilder(OK);
        for (Map<String, String> t : itemTypes)
            b.append("<ItemType>").append(el("Type", text(t.get("Type")))).append(el("Selected", bool(t.get("Selected")))).append("</ItemType>\r\n");
        return b.toString();
    }

    private String getItemCategories() {
        StringBuilder b = new StringBuilder(OK);
        for (Map<String, String> c : itemCategories)
            b.append("<ItemType>").append(el("Type", text(c.get("Type")))).append(el("Category", text(c.get("Category"))))
                    .append(el("DeliScale", bool(c.get("DeliScale")))).append("</ItemType>\r\n");
        return b.toString();
    }

    private String getProductLines() {
        StringBuilder b = new StringBuilder(OK);
        for (Map<String, String> p : productLines) {
            b.append("<ProductLine>");
            for (String f : PRODUCT_LINE_FIELDS) {
                String v = p.get(f);
                boolean flag = List.of("Taxable", "Scale", "NoDiscount", "IsStock", "Serialized", "NoPartialQuantity").contains(f);
                b.append(el(f, f.equals("Id") ? String.valueOf(lng(v)) : flag ? String.valueOf(bool(v)) : text(v)));
            }
            b.append("</ProductLine>\r\n");
        }
        return b.toString();
    }

    private String getSalesAccounts() {
        StringBuilder b = new StringBuilder(OK);
        for (String a : salesAccounts)
            b.append(el("SalesAccount", text(a)));
        return b.toString();
    }

    private String getTemplateNames() {
        StringBuilder b = new StringBuilder(OK);
        for (String name : templates.keySet())
            b.append(el("Filename", name));
        return b.toString();
    }

    private String getTemplate(String name) {
        String zpl = templates.get(name);
        return zpl == null ? "<Status>NOT_FOUND</Status><Data></Data>" : OK + "<Data>" + zpl + "</Data>";
    }

    // ---- sessions ----

    private static Session parseSession(String kind, String xml) {
        Session s = new Session(kind);
        int listStart = xml.indexOf("<ItemList>");
        String head = listStart < 0 ? xml : xml.substring(0, listStart);
        s.id = (int) lng(get(head, "ID"));
        for (String f : HEAD_FIELDS.get(kind)) {
            if (f.equals("Vendor")) {
                String vendor = get(head, "Vendor");
                s.head.put("VendorCode", get(vendor, "Code").trim());
                s.head.put("VendorName", get(vendor, "Name").trim());
            } else {
                s.head.put(f, get(head, f).trim());
            }
        }
        if (lng(s.head.get("Created")) <= 0)
            s.head.put("Created", String.valueOf(System.currentTimeMillis()));
        for (String line : list(listStart < 0 ? "" : xml.substring(listStart), "InventoryItem")) {
            Map<String, String> l = new LinkedHashMap<>();
            String item = get(line, "Item");
            String rest = Tags.without(line, "Item");
            String code = get(rest, "ItemCode").trim();
            l.put("ItemCode", code.isEmpty() ? get(item, "Code").trim() : code);
            for (String f : LINE_FIELDS)
                l.put(f, get(rest, f).trim());
            if (lng(l.get("Created")) <= 0)
                l.put("Created", s.head.get("Created"));
            l.put("Item", item);
            s.lines.add(l);
        }
        return s;
    }

    private String sessionXml(Session s, boolean detail) {
        StringBuilder b = new StringBuilder("<").append(s.kind).append(">").append(el("ID", s.id));
        for (String f : HEAD_FIELDS.get(s.kind)) {
            String v = s.head.get(f);
            if (f.equals("Vendor"))
                b.append("<Vendor>").append(el("Code", text(s.head.get("VendorCode")))).append(el("Name", text(s.head.get("VendorName")))).append("</Vendor>");
            else if (f.equals("Closed"))
                b.append(el(f, bool(v)));
            else if (f.equals("Created"))
                b.append(el(f, lng(v)));
            else if (f.equals("SentToAccounting"))
                b.append(el(f, lng(v) > 0 ? String.valueOf(lng(v)) : ""));
            else
                b.append(el(f, text(v)));
        }
        b.append("<ItemList>");
        if (detail)
            for (Map<String, String> l : s.lines)
                b.append(lineXml(l));
        return b.append("</ItemList></").append(s.kind).append(">\r\n").toString();
    }

    private String lineXml(Map<String, String> l) {
        StringBuilder b = new StringBuilder("<InventoryItem>").append(el("ItemCode", text(l.get("ItemCode"))));
        Map<String, String> item = findItem(l.get("ItemCode"));
        if (item != null)
            b.append(itemXml(item));
        else if (!l.get("Item").isBlank())
            b.append("<Item>").append(l.get("Item")).append("</Item>\r\n");
        for (String f : LINE_FIELDS) {
            String v = l.get(f);
            if (f.equals("User"))
                b.append(el(f, text(v)));
            else if (f.equals("Removed"))
                b.append(el(f, bool(v)));
            else if (f.equals("Created") || f.equals("CountSentToAccounting") || f.equals("InventoryBarcodeCount"))
                b.append(el(f, lng(v)));
            else
                b.append(el(f, fmt(num(v))));
        }
        return b.append("</InventoryItem>").toString();
    }

    private String getSessions(String kind, String request) {
        boolean sent = bool(get(request, "IncludeClosed"));
        boolean detail = !get(request, "IncludeDetail").trim().equalsIgnoreCase("false");
        List<Session> found = new ArrayList<>();
        for (Session s : sessions.get(kind).values())
            if (sent ? lng(s.head.get("SentToAccounting")) > 0 : !bool(s.head.get("Closed")))
                found.add(s);
        if (kind.equals(PRICE_CHANGE) && !sent && found.size() > 1)
            found = found.subList(found.size() - 1, found.size());
        StringBuilder b = new StringBuilder(OK);
        for (Session s : found)
            b.append(sessionXml(s, detail));
        return b.toString();
    }

    private String getSessionById(String kind, String id) {
        Session s = sessions.get(kind).get((int) lng(id));
        return s == null ? "<Status>NOT_FOUND</Status>" : OK + sessionXml(s, true);
    }

    private void store(Session s) {
        if (s.id <= 0)
            s.id = nextId;
        nextId = Math.max(nextId, s.id + 1);
        sessions.get(s.kind).put(s.id, s);
    }

    private String updateSession(String kind, String request) {
        Session s = parseSession(kind, get(request, kind));
        s.lines.removeIf(l -> bool(l.get("Removed")));
        if (bool(s.head.get("Closed")) && lng(s.head.get("SentToAccounting")) <= 0) {
            sessions.get(kind).remove(s.id);
            return OK + el("SessionID", Math.max(s.id, 0));
        }
        store(s);
        return OK + el("SessionID", s.id);
    }

    private static void markSent(Session s) {
        String now = String.valueOf(System.currentTimeMillis());
        s.head.put("Closed", "true");
        s.head.put("SentToAccounting", now);
        for (Map<String, String> l : s.lines)
            l.put("CountSentToAccounting", now);
    }

    private String exportAdjustments(String request) {
        Session s = parseSession(ADJUSTMENT, get(request, ADJUSTMENT));
        s.lines.removeIf(l -> bool(l.get("Removed")));
        Map<String, Double> totals = new LinkedHashMap<>();
        for (Map<String, String> l : s.lines) {
            Map<String, String> item = findItem(l.get("ItemCode"));
            if (item != null)
                totals.merge(item.get("Code"), num(l.get("Count")), Double::sum);
        }
        totals.forEach((code, total) -> findItem(code).put("OnHand", fmt(total)));
        markSent(s);
        if (s.id > 0)
            store(s);
        return OK;
    }

    private String exportReceipts(String request) {
        for (String xml : list(request, RECEIVING)) {
            Session s = parseSession(RECEIVING, xml);
            s.lines.removeIf(l -> bool(l.get("Removed")));
            for (Map<String, String> l : s.lines) {
                Map<String, String> item = findItem(l.get("ItemCode"));
                if (item == null)
                    continue;
                item.put("OnHand", fmt(num(item.get("OnHand")) + num(l.get("Count"))));
                if (num(l.get("ReceivedCost")) > 0)
                    item.put("Cost", fmt(num(l.get("ReceivedCost"))));
            }
            markSent(s);
            if (s.id > 0)
                store(s);
        }
        return OK;
    }

    private String processPriceChanges(String request) {
        Session s = parseSession(PRICE_CHANGE, get(request, PRICE_CHANGE));
        for (Map<String, String> l : s.lines) {
            Map<String, String> item = findItem(l.get("ItemCode"));
            if (item == null)
                continue;
            if (num(l.get("PriceChange")) > 0)
                item.put("Price", fmt(num(l.get("PriceChange"))));
            for (int n = 1; n <= 5; n++)
                if (num(l.get("PriceLevel" + n + "Change")) > 0)
                    item.put("Price" + n, fmt(num(l.get("PriceLevel" + n + "Change"))));
            if (num(l.get("ReceivedCost")) > 0)
                item.put("Cost", fmt(num(l.get("ReceivedCost"))));
        }
        markSent(s);
        store(s);
        return OK;
    }
}
