// Stand-in for the SMS gateway (short messages to mobile phones), written from this project's callers.
package com.melnelor.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信网关：每条短信作为一行（时间、手机号、内容，以制表符分隔）追加到发件箱文件
 */
@Component
public class SmsGateway {

	@Value("${dist.dasc.sms.outbox:./data/sms-outbox.txt}")
	private String outbox;

	public synchronized void send(String mobile, String text) {
		Path file = Paths.get(outbox).toAbsolutePath();
		try {
			Files.createDirectories(file.getParent());
			String line = LocalDateTime.now().withNano(0) + "\t" + mobile + "\t" + String.valueOf(text).replaceAll("[\\r\\n]+", " ") + System.lineSeparator();
			Files.write(file, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException("短信发送失败：" + e.getMessage(), e);
		}
	}
}
