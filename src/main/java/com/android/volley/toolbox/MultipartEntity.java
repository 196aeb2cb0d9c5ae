package com.android.volley.toolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * multipart/form-data 请求体，可用于Volley的MultipartRequest和HttpPost
 * 
 */
public class MultipartEntity implements HttpEntity {

	private static final String NEW_LINE = "\r\n";
	/** 分隔线 */
	private String boundary = "----ShunluFormBoundary" + System.currentTimeMillis();
	/** 已添加的各部分 */
	private ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

	/**
	 * 添加文本参数，UTF-8编码，null按空串
	 */
	public void addStringPart(String name, String value) {
		if (value == null) {
			value = "";
		}
		writeString("--" + boundary + NEW_LINE
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + NEW_LINE
				+ NEW_LINE + value + NEW_LINE);
	}

	/**
	 * 添加二进制参数（图片），带文件名，服务器才当作文件接收
	 */
	public void addBinaryPart(String name, byte[] data) {
		writeString("--" + boundary + NEW_LINE
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".png\"" + NEW_LINE
				+ "Content-Type: application/octet-stream" + NEW_LINE
				+ NEW_LINE);
		mOutputStream.write(data, 0, data.length);
		writeString(NEW_LINE);
	}

	private void writeString(String text) {
		try {
			mOutputStream.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 各部分加上结束分隔线 */
	private byte[] getBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mOutputStream.writeTo(bos);
			bos.write(("--" + boundary + "--" + NEW_LINE).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public long getContentLength() {
		return getBytes().length;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(getBytes());
	}

	@Override
	public InputStream getContent() throws IOException, UnsupportedOperationException {
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void consumeContent() throws IOException, UnsupportedOperationException {
	}
}
