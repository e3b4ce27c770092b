/*
 * Shared numeric constants for domain handling: a seconds-to-millis factor, the HTTP port, the
 * failure limit, and source-only priority levels.
 */
package com.valtelin.sdk.core.net.host.dr.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DomainConstants {

	/**
	 * 1秒对应的毫秒数
	 */
	int MILLIS_PER_SECOND = 1000;

	int HTTP_PORT = 80;

	/**
	 * 域名访问失败次数最大值，达到该值则认为不可用
	 */
	int MAX_FAILED_TIMES = 4;

	/**
	 * 域名优先级
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface PriorityLevel {
		// 主域名：最高级
		int MAIN = 9;

		int HIGH = 7;

		int MEDIUM = 6;

		int LOW = 3;

		// 品牌域名
		int BRAND = -1;
	}
}
