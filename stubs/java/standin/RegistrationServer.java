/*
 * Stand-in for the registration server (a sign-in service, not rebuilt here): a JDK HttpServer on
 * 127.0.0.1:18081 that answers the app's three text/xml POSTs with flat XML answers, deciding each
 * answer from what it receives and what it issued before. Its state lives in memory only.
 *
 *   /register/prep  WAServicePrepRequestData: SP_Idm, SP_MSBVersion and SP_PackageVersion must
 *       not be empty (else SC_Status 400). An IDm that already registered gets 650 with its
 *       SP_UserNumber and SP_TransferUrl; any other gets 200 with a new session.
 *   Every answer but 903 issues a new SC_AuthTicket and CM_TimeStamp; every request after prep
 *   must echo the last pair issued, else 903 (the session is unknown or expired).
 *   /register/card  WACreditCardCheckRequestData: EN_CardNumber must pass the Luhn check (else
 *       401 with EN_ErrorItem 15) and EN_CardPeriod (YYMM) must be a month not yet past (else 401
 *       with 16). Security code rule: a card number ending in an ODD digit needs the card's
 *       security code, answered 500; an even last digit is accepted at once, answered 200.
 *   /register/user  WAUserInfoRegisterRequestData: a missing required item gives 400; a mobile
 *       mail address registered before gives 401. Name characters the server does not store
 *       (the variants 髙 and 﨑) and the characters < > & " in the answer to the secret question
 *       are replaced (EN_Replaced...): 402 back to member information (EN_ReturnType 1) or
 *       settings (2). For a card member, a card other than the one checked in this session gives
 *       402 to the card screen (3), and a missing security code where the check asked for one 402
 *       to the security code screen (4). Otherwise 651: the user gets the next EN_UserNumber and
 *       EN_TransferUrl, a page on the content stand-in (127.0.0.1:18080).
 * A body that is not such XML gets HTTP 500.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistrationServer implements AutoCloseable {

    public static final int PORT = 18081;
    private static final String TRANSFER_URL = "http://127.0.0.1:18080/registered";

    private static class Session {
        String timeStamp;
        String idm;
        String checkedCard;
        boolean needsSecurityCode;
    }

    private static class User {
        final String idm;
        final String mail;
        final String number;

        User(String idm, String mail, String number) {
            this.idm = idm;
            this.mail = mail;
            this.number = number;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private int nextUserNumber = 1000001;
    private int stampCount = 0;

    public RegistrationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/register/", this::handle);
    }

    public RegistrationServer start() {
        server.start();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> answer = null;
        try {
            Map<String, String> req = null;
            String root = null;
            if ("POST".equals(ex.getRequestMethod())) {
                Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                        .getDocumentElement();
                root = e.getTagName();
                req = new HashMap<>();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        req.put(((Element) n).getTagName(), n.getTextContent());
                    }
                }
            }
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals("/register/prep") && "WAServicePrepRequestData".equals(root)) {
                    answer = prep(req);
                } else if (path.equals("/register/card") && "WACreditCardCheckRequestData".equals(root)) {
                    answer = card(req);
                } else if (path.equals("/register/user") && "WAUserInfoRegisterRequestData".equals(root)) {
                    answer = user(req);
                }
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] body;
        int status = 200;
        if (answer == null) {
            status = 500;
            body = new byte[0];
        } else {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
            for (Map.Entry<String, String> a : answer.entrySet()) {
                sb.append('<').append(a.getKey()).append('>')
                        .append(a.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(a.getKey()).append('>');
            }
            body = sb.append("</Response>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Map<String, String> prep(Map<String, String> req) {
        String idm = req.get("SP_Idm");
        if (empty(idm) || empty(req.get("SP_MSBVersion")) || empty(req.get("SP_PackageVersion"))) {
            Map<String, String> a = status("400", "Cannot start registration",
                    "The card's data could not be read. Please start again from the menu.");
            a.put("CM_TimeStamp", stamp());
            return a;
        }
        for (User u : users) {
            if (u.idm.equals(idm)) {
                Map<String, String> a = status("650", "Already registered",
                        "This card is already registered. The member pages will open.");
                a.put("CM_TimeStamp", stamp());
                a.put("SP_UserNumber", u.number);
                a.put("SP_TransferUrl", TRANSFER_URL);
                return a;
            }
        }
        Session s = new Session();
        s.idm = idm;
        return withSession(status("200", null, null), s);
    }

    private Map<String, String> card(Map<String, String> req) {
        Session s = session(req);
        if (s == null) {
            return expired();
        }
        String number = req.get("EN_CardNumber");
        List<String> items = new ArrayList<>();
        if (!luhn(number)) {
            items.add("15");
        }
        if (!periodValid(req.get("EN_CardPeriod"))) {
            items.add("16");
        }
        if (!items.isEmpty()) {
            Map<String, String> a = status("401", "Card not accepted",
                    "The card could not be used. Please check the marked entries.");
            a.put("EN_ErrorItem", String.join(",", items));
            s.checkedCard = null;
            return withSession(a, s);
        }
        s.checkedCard = number;
        s.needsSecurityCode = (number.charAt(number.length() - 1) - '0') % 2 == 1;
        return withSession(status(s.needsSecurityCode ? "500" : "200", null, null), s);
    }

    private Map<String, String> user(Map<String, String> req) {
        Session s = session(req);
        if (s == null) {
            return expired();
        }
        String count = req.get("EN_VenusNGCount");
        String type = req.get("EN_UserType");
        boolean ms = "0".equals(type);
        String[] required = {"EN_LastNameKanji", "EN_FirstNameKanji", "EN_LastNameKana", "EN_FirstNameKana",
            "EN_Birthday", "EN_ZipCode", "EN_PhoneNumber3", "EN_MailAddress1", "EN_Password",
            "EN_ReminderQuestion", "EN_ReminderAnswer"};
        boolean complete = ms || "1".equals(type);
        for (String r : required) {
            complete &= !empty(req.get(r));
        }
        Map<String, String> a;
        if (!complete) {
            a = status("400", "Registration failed",
                    "The registration data is incomplete. Please start again.");
        } else if (mailTaken(req.get("EN_MailAddress1"))) {
            a = status("401", "Mail address in use",
                    "This mobile mail address is already registered. Please use another one.");
        } else {
            a = status("402", "Please check your entries", "");
            int back = 5;
            List<String> items = new ArrayList<>();
            String last = req.get("EN_LastNameKanji").replace('髙', '高').replace('﨑', '崎');
            String first = req.get("EN_FirstNameKanji").replace('髙', '高').replace('﨑', '崎');
            if (!last.equals(req.get("EN_LastNameKanji")) || !first.equals(req.get("EN_FirstNameKanji"))) {
                a.put("EN_ReplacedLastNameKanji", last);
                a.put("EN_ReplacedFirstNameKanji", first);
                items.add("1");
                back = 1;
            }
            String answer = req.get("EN_ReminderAnswer").replace('<', '＜').replace('>', '＞')
                    .replace('&', '＆').replace('"', '”');
            if (!answer.equals(req.get("EN_ReminderAnswer"))) {
                a.put("EN_ReplacedReminderAnswer", answer);
                items.add("13");
                back = Math.min(back, 2);
            }
            if (ms && (s.checkedCard == null || !s.checkedCard.equals(req.get("EN_CardNumber")))) {
                items.add("15");
                back = Math.min(back, 3);
            } else if (ms && s.needsSecurityCode && empty(req.get("EN_SecurityCode"))) {
                items.add("17");
                back = Math.min(back, 4);
            }
            if (back < 5) {
                a.put("SC_Message", back < 3
                        ? "Some characters cannot be stored and were replaced. Please check the marked entries."
                        : "Please check the card entries again.");
                a.put("EN_ReturnType", Integer.toString(back));
                a.put("EN_ErrorItem", String.join(",", items));
            } else {
                String number = Integer.toString(nextUserNumber++);
                users.add(new User(s.idm, req.get("EN_MailAddress1"), number));
                a = status("651", null, null);
                a.put("EN_UserNumber", number);
                a.put("EN_TransferUrl", TRANSFER_URL);
            }
        }
        if (!a.get("SC_Status").equals("651")) {
            a.put("EN_VenusNGCount", count == null ? "" : count);
        }
        return withSession(a, s);
    }

    private boolean mailTaken(String mail) {
        for (User u : users) {
            if (u.mail.equalsIgnoreCase(mail)) {
                return true;
            }
        }
        return false;
    }

    /** The session whose last ticket and time stamp the request echoes; it is used up. */
    private Session session(Map<String, String> req) {
        Session s = sessions.get(req.get("SC_AuthTicket"));
        if (s == null || !s.timeStamp.equals(req.get("CM_TimeStamp"))) {
            return null;
        }
        sessions.remove(req.get("SC_AuthTicket"));
        return s;
    }

    private Map<String, String> withSession(Map<String, String> a, Session s) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder ticket = new StringBuilder();
        for (byte x : b) {
            ticket.append(String.format("%02x", x));
        }
        s.timeStamp = stamp();
        sessions.put(ticket.toString(), s);
        a.put("CM_TimeStamp", s.timeStamp);
        a.put("SC_AuthTicket", ticket.toString());
        return a;
    }

    private static Map<String, String> expired() {
        return status("903", "Session expired", "The registration session has expired. Please start again.");
    }

    private static Map<String, String> status(String code, String title, String message) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("SC_Status", code);
        if (title != null) {
            a.put("SC_MessageTitle", title);
            a.put("SC_Message", message);
        }
        return a;
    }

    /** yyyyMMddHHmmss and a two-digit counter: 16 characters. */
    private String stamp() {
        stampCount = (stampCount + 1) % 100;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", stampCount);
    }

    private static boolean luhn(String number) {
        if (number == null || !number.matches("[0-9]{12,16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** YYMM of this century, month 1-12, not before the current month. */
    private static boolean periodValid(String period) {
        if (period == null || !period.matches("[0-9]{4}")) {
            return false;
        }
        int year = 2000 + Integer.parseInt(period.substring(0, 2));
        int month = Integer.parseInt(period.substring(2));
        Calendar now = Calendar.getInstance();
        return month >= 1 && month <= 12
                && year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
