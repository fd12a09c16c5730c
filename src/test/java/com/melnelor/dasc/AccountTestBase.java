/*
 * Provides the base for integration tests that call the account endpoints through MockMvc, against
 * an in-memory H2 database, with the SMS outbox setting pointed at a file under target. Responses
 * are parsed as JSON envelopes carrying success, data and message; ok and fails assert on success
 * and unwrap the envelope. Helpers create realms, units, orgs and users through the endpoints and
 * name them from one shared counter, so tests running in the same context do not collide. enc and
 * sha produce encrypted and hashed password values for requests.
 */
package com.melnelor.dasc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

/**
 * 通过 AccountController 调用接口的测试基类：内存数据库，共享同一个 Spring 上下文；各测试自建数据，名称带序号以免冲突。
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:dasc;DB_CLOSE_DELAY=-1",
		"dist.dasc.sms.outbox=target/sms-outbox.txt"})
@AutoConfigureMockMvc
public abstract class AccountTestBase {

	// Static, so it is shared by every subclass and test in the JVM; the atomic increment keeps
	// names unique even when tests run concurrently. Example: uniq("user") gives "user1", then
	// "user2".
	static final AtomicInteger SEQ = new AtomicInteger();

	@Autowired
	protected MockMvc mvc;

	/** 带序号的唯一名称 */
	protected static String uniq(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	/** 唯一的手机号 */
	protected static String mobile() {
		// Example: counter value 42 gives "13800000042", which is 11 digits while the counter
		// stays below 10,000,000; past that, %07d widens the number.
		return "1380" + String.format("%07d", SEQ.incrementAndGet());
	}

	/** GET，params 为成对的参数名、参数值 */
	protected JSONObject get(String url, Object... params) throws Exception {
		// params alternate name and value, for example get(url, "orgGuid", g, "pageIndex", 1).
		return call(with(MockMvcRequestBuilders.get(url), params));
	}

	/** POST，body 不为 null 时以JSON发送 */
	protected JSONObject post(String url, Object body, Object... params) throws Exception {
		MockHttpServletRequestBuilder request = with(MockMvcRequestBuilders.post(url), params);
		if (body != null) {
			// With a null body the request carries only parameters and no JSON content type.
			request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
		}
		return call(request);
	}

	/** 断言成功并返回 data */
	protected static Object ok(JSONObject result) {
		// The supplier puts the whole response into the failure message.
		assertTrue(result.getBooleanValue("success"), () -> result.toJSONString());
		return result.get("data");
	}

	protected static JSONObject okObject(JSONObject result) {
		// Throws ClassCastException if data is not a JSON object.
		return (JSONObject) ok(result);
	}

	protected static JSONArray okArray(JSONObject result) {
		return (JSONArray) ok(result);
	}

	/** 断言失败并返回消息 */
	protected static String fails(JSONObject result) {
		assertFalse(result.getBooleanValue("success"), () -> result.toJSONString());
		return result.getString("message");
	}

	protected String newRealm() throws Exception {
		// Creates a realm with only a unique name and returns the new guid from data.
		return okObject(post("/realms/add", JSONObject.of("name", uniq("域")))).getString("guid");
	}

	protected String newUnit(String realmGuid) throws Exception {
		// The unit goes in the body with orgType 1, while the realm is sent as a request
		// parameter.
		return okObject(post("/realmOrgs/addOrgOfRealm", JSONObject.of("fullName", uniq("单位"), "orgType", 1),
				"realmGuid", realmGuid)).getString("guid");
	}

	protected String newOrg(String parentGuid, int orgType) throws Exception {
		return okObject(post("/orgs/add", JSONObject.of("fullName", uniq("机构"), "orgType", orgType, "parentGuid", parentGuid)))
				.getString("guid");
	}

	protected JSONObject newUser(String realmGuid) throws Exception {
		return okObject(post("/users/add", JSONObject.of("loginName", uniq("user"), "userName", uniq("用户"), "realmGuid", realmGuid,
				"loginPwd", "Passw0rd1")));
	}

	/** 用 pwd-public.pem 加密（与 README 中 openssl 的做法相同） */
	protected static String enc(String plain) throws Exception {
		// Strips the PEM header and footer lines and all whitespace, leaving the Base64 of the
		// X.509 key.
		String pem = Files.readString(Path.of("src/main/resources/pwd-public.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// PKCS#1 v1.5 padding is randomised, so the same text gives a different ciphertext on each
		// call.
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	protected static String sha(String plain) throws Exception {
		// Lower-case hex of SHA-256, always 64 characters.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static MockHttpServletRequestBuilder with(MockHttpServletRequestBuilder request, Object... params) {
		// i + 1 < length drops a trailing odd name, and null values are skipped. Example: ("a", 1,
		// "b", null, "c") sends only a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
			}
		}
		return request;
	}

	protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		// The UTF-8 request encoding keeps the Chinese names intact; the body is parsed whatever
		// the HTTP status.
		String text = mvc.perform(request.characterEncoding("UTF-8")).andReturn().getResponse().getContentAsString();
		return JSON.parseObject(text);
	}

	static java.util.List<String> list(String... values) {
		// Arrays.asList gives a fixed-size list backed by the arguments.
		return Arrays.asList(values);
	}
}
