// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.framework.core.controller;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.HandlerMapping;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.filter.Filter;
import com.alibaba.fastjson2.filter.PropertyFilter;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.result.Result;

/**
 * 控制器基类：把返回数据包装为 {@link Result} 的JSON文本（fastjson2，日期为 yyyy-MM-dd HH:mm:ss），
 * 并把异常转换为 {"success":false,"message":"..."}。响应的内容类型设为 application/json;charset=UTF-8。
 */
public class BaseController {

	private static final Logger LOG = LoggerFactory.getLogger(BaseController.class);

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final MediaType CONTENT_TYPE = MediaType.parseMediaType("application/json;charset=UTF-8");

	protected String success() {
		return toJson(new Result(true, null, null));
	}

	protected String success(Object data) {
		return toJson(new Result(true, null, data));
	}

	/**
	 * @param raw 为 true 时 data 已是JSON文本（或 Boolean），原样放入 data
	 */
	protected String success(Object data, boolean raw) {
		if (!raw) {
			return success(data);
		}
		useJsonContentType();
		return data == null ? "{\"success\":true}" : "{\"success\":true,\"data\":" + data + "}";
	}

	/**
	 * @param retrieveProperties 要返回的属性名，对各级属性都生效；null 返回全部属性，空列表不返回数据
	 */
	protected String success(Object data, List<String> retrieveProperties) {
		if (retrieveProperties == null) {
			return success(data);
		}
		if (retrieveProperties.isEmpty()) {
			return success();
		}
		PropertyFilter filter = (object, name, value) -> object instanceof Result || object instanceof Page
				|| retrieveProperties.contains(name);
		return toJson(new Result(true, null, data), filter);
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public String handleException(Exception e) {
		String message;
		if (e instanceof BusinessException) {
			message = e.getMessage();
			LOG.warn(message, e);
		} else {
			message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
			LOG.error(message, e);
		}
		useJsonContentType();
		return JSON.toJSONString(new Result(false, message, null));
	}

	private String toJson(Result result, Filter... filters) {
		useJsonContentType();
		return JSON.toJSONString(result, DATE_FORMAT, filters);
	}

	/**
	 * 返回的文本按此内容类型写出（Tomcat 上直接设置响应的内容类型会被 Spring MVC 的内容协商忽略）
	 */
	private void useJsonContentType() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes != null) {
			attributes.setAttribute(HandlerMapping.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE, Collections.singleton(CONTENT_TYPE), RequestAttributes.SCOPE_REQUEST);
		}
	}
}
