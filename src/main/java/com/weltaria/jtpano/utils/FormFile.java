package com.weltaria.jtpano.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file part of a multipart form: the form field it goes in, the file name sent, its content
 * type and its bytes, held in memory or read from a file while the request is written.
 */
public class FormFile {
	private String fileName;
	private byte[] data;
	private File file;
	private String formName;
	private String contentType;

	public FormFile(String fileName, byte[] data, String formName, String contentType) {
		this.fileName = fileName;
		this.data = data;
		this.formName = formName;
		this.contentType = contentType;
	}

	public FormFile(File file, String formName, String contentType) {
		this.fileName = file.getName();
		this.file = file;
		this.formName = formName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormName() {
		return formName;
	}

	public String getContentType() {
		return contentType;
	}

	public long getLength() {
		return file != null ? file.length() : data.length;
	}

	public InputStream getInputStream() throws IOException {
		if (file != null) {
			return new FileInputStream(file);
		}
		return new ByteArrayInputStream(data);
	}
}
