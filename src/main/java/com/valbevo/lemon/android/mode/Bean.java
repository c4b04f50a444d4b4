/*
 * Serializable base class that the model types here extend. The constructor records the simple
 * class name in classType, and writeToFile serializes the whole object, subclass fields included,
 * to a named file.
 */
package com.valbevo.lemon.android.mode;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * 对象基类，用户序列化和对象的转化
 *
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String classType;
	
	public Bean(){
		// getName gives the full name, so for com.valbevo.lemon.android.mode.Member the last
		// dot-separated token leaves classType as Member.
		String className = this.getClass().getName();
		StringTokenizer stringTokenizer = new StringTokenizer(className,".");
		while(stringTokenizer.hasMoreElements()){
			Object object = stringTokenizer.nextElement();
			// countTokens reaches zero only after the last token is taken, so only the final
			// segment is kept.
			if(stringTokenizer.countTokens() == 0){
				this.classType = (String)object;
			}
		}
	}
	
	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}
	
	/**
	 * 将Bean对象序列化到文件
	 * @param fileName 文件名称
	 * @return 返回写入操作是否成功
	 */
	public boolean writeToFile(String fileName){
		// Stays false unless the write and both closes finish without an exception.
		boolean successful = false;
		try{
			FileOutputStream outputFile = new FileOutputStream(fileName);
			ObjectOutputStream outputOS = new ObjectOutputStream(outputFile);
			outputOS.writeObject(this);
			outputOS.close();
			outputFile.close();
			successful = true;
		}catch(Exception exception){
			// Any failure, such as a field that cannot be serialized or a path that cannot be
			// written, is printed and reported as false instead of thrown.
			exception.printStackTrace();
		}
		return successful;
	}
}
