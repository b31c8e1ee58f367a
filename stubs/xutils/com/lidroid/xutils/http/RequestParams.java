// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: a form body, multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters are kept in this stub; the xUtils RequestParams also takes query-string
 * parameters and headers.
 */
public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private String boundary;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		if (boundary == null) {
			boundary = "----xutils" + System.currentTimeMillis();
		}
	}

	public String getContentType() {
		if (boundary == null) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** The body in order, each piece a byte[] or a File to be sent as it is. */
	public List<Object> getBodyParts() throws UnsupportedEncodingException {
		List<Object> parts = new ArrayList<Object>();
		if (boundary == null) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				if (i > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(names.get(i), "UTF-8"));
				if (values.get(i) != null) {
					form.append('=').append(URLEncoder.encode((String) values.get(i), "UTF-8"));
				}
			}
			parts.add(form.toString().getBytes("UTF-8"));
			return parts;
		}
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (value instanceof File) {
				head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				parts.add(head.toString().getBytes("UTF-8"));
				parts.add(value);
				parts.add("\r\n".getBytes("UTF-8"));
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				if (value != null) {
					head.append((String) value);
				}
				head.append("\r\n");
				parts.add(head.toString().getBytes("UTF-8"));
			}
		}
		parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return parts;
	}
}
