// Stand-in for the sign-in service, which can't be had here. It listens on localhost and answers
// each OperationID the engine posts (form fields in, a query string out) from what it was sent and
// the accounts it holds in memory, keyed by the device's LCId. Messages it sends to a device wait
// in its outbox for the test or run to deliver, as the network would.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SignInService {
    public static final String SMS_SENDER = "555010000001";

    /** One subscriber, as the service knows it. */
    public static final class Account {
        public String mdn;
        public String password;
        public String role = "AccountOwner";
        public String questionId = "1";
        public String answer;
        public long pin = -1;
        public String token;
        public boolean profile;
        public boolean temporary;
    }

    public final Map<String, Account> accounts = new HashMap<String, Account>();
    public final List<String> outbox = new ArrayList<String>();
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    public String acl = "{\"aspAppSignatures\":[],\"asp\":[],\"targetBrowserPackage\":[],\"nsl\":[]}";
    public int aclVersion = 1;
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    /** Listens on localhost ports {n}1001 and {n}1002 for each call count n from 1 to 3. */
    public SignInService start() throws IOException {
        for (int n = 1; n <= 3; n++) {
            for (int port : new int[] { n * 10000 + 1001, n * 10000 + 1002 }) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", this::handle);
                server.start();
                servers.add(server);
            }
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    public Account account(String localId) {
        Account account = accounts.get(localId);
        if (account == null) {
            account = new Account();
            accounts.put(localId, account);
        }
        return account;
    }

    /** The PIN mix of the device library: the same keyed mix of the timestamp and the PIN. */
    static long pin(long timestamp, long pin) {
        long x = timestamp * 31L + pin;
        x ^= 0x5DEECE66DL;
        x ^= x >>> 29;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 32;
        return Long.remainderUnsigned(x, 100000000L);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, String> answer;
        synchronized (this) {
            requests.add(form);
            answer = answer(form);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : answer.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(e.getKey().startsWith("ChallengeQuestion") ? e.getValue() : URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] bytes = query.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> code(int returnCode) {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("ReturnCode", String.valueOf(returnCode));
        return answer;
    }

    Map<String, String> answer(Map<String, String> form) {
        String operation = form.get("OperationID");
        String localId = form.get("LCId");
        if (operation == null || localId == null) {
            return code(-1);
        }
        Account account = account(localId);
        Map<String, String> answer = code(1);
        switch (operation) {
            case "getPIN":
                account.pin = 100000 + random.nextInt(900000);
                outbox.add("//VZWSSOCLIENT:" + account.pin);
                return answer;
            case "getToken": {
                long sent;
                try {
                    sent = Long.parseLong(form.get("PIN"));
                } catch (NumberFormatException e) {
                    return code(-111);
                }
                if (account.pin == -1 || sent != pin(Long.parseLong(form.get("LCTs2")), account.pin)) {
                    return code(-111);
                }
                account.pin = -1;
                return signedIn(account, answer);
            }
            case "renewToken":
                if (account.token == null || !account.token.equals(form.get("CurrentToken"))) {
                    return code(-6);
                }
                account.token = newToken();
                answer.put("NewToken", account.token);
                return answer;
            case "getACL":
                answer.put("ACL", acl);
                answer.put("ACLV", String.valueOf(aclVersion));
                return answer;
            case "getSubscriberInfo":
                answer.put("Role", account.role);
                answer.put("SCI", "true");
                if (account.profile) {
                    answer.put("ChallengeQuestionText", question(account.questionId));
                }
                return answer;
            case "retrieveUserChallengeQuestion":
                if (!account.profile) {
                    return code(-8);
                }
                answer.put("ChallengeQuestionId", account.questionId);
                answer.put("ChallengeQuestionText", question(account.questionId));
                return answer;
            case "createProfile":
                if (account.profile) {
                    return code(-9);
                }
                account.password = form.get("Password");
                account.profile = true;
                answer.put("Role", account.role);
                return signedIn(account, answer);
            case "completeProfile":
                account.questionId = form.get("ChallengeQuestionId");
                account.answer = form.get("ChallengeQuestionAnswer");
                return answer;
            case "login":
                if (!account.profile) {
                    return code(-8);
                }
                if (!account.password.equals(form.get("Password"))) {
                    return code(-12);
                }
                return account.temporary ? code(-106) : signedIn(account, answer);
            case "forgotUserName":
                return account.profile ? answer : code(-8);
            case "forgotPassword":
                if (!account.profile) {
                    return code(-8);
                }
                if (form.get("ChallengeQuestionAnswer") == null || form.get("ChallengeQuestionAnswer").isEmpty()) {
                    return code(-104);
                }
                if (account.answer != null && !account.answer.equals(form.get("ChallengeQuestionAnswer"))) {
                    return code(-6);
                }
                if (form.get("NewPassword") != null) {
                    account.password = form.get("NewPassword");
                }
                return answer;
            case "modifyTempPassword":
                if (!account.profile || !account.password.equals(form.get("TempPassword"))) {
                    return code(-12);
                }
                account.password = form.get("NewPassword");
                account.temporary = false;
                return signedIn(account, answer);
            case "init":
                return answer;
            default:
                return code(-1);
        }
    }

    /** A sign-in that succeeded issues the account a new token. */
    private Map<String, String> signedIn(Account account, Map<String, String> answer) {
        account.token = newToken();
        answer.put("Token", account.token);
        answer.put("ACLV", String.valueOf(aclVersion));
        return answer;
    }

    private static String question(String id) {
        return "1".equals(id) ? "What is your favorite color?" : "What was the name of your first school?";
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }
}
