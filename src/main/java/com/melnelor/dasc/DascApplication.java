/*
 * Starts the Spring application, scanning components, JPA entities and repositories anywhere under
 * the com.melnelor package tree and turning on Spring's caching support.
 */
package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * dasc 账户服务的启动类
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
@EnableCaching
@EntityScan("com.melnelor")
@EnableJpaRepositories("com.melnelor")
public class DascApplication {

	public static void main(String[] args) {
		// main passes the command-line arguments to SpringApplication, which builds the context
		// and starts the service.
		SpringApplication.run(DascApplication.class, args);
	}
}
