/*
 * Drives the message layer by hand. main calls load(), which stores the shared IMessageHandler and
 * feeds it a definition file; the other methods then build or parse messages, add tags and print
 * codes, tag counts, validity and hex dumps. All methods except createTagTest read messageHandler,
 * which is null until load() runs, so they must be called after it.
 */
package cn.com.melrevik.communication.message.test;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.MessageHandleFactory;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.Util4Java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Test {
	public static void main(String args[]) {
		try {
			new Test().load();
		} catch (TestException e) {
		}
	}

	private IMessageHandler messageHandler = null;

	public Test() {
	}

	/**
	 * Builds message 9000 with one tag, id (byte) 181, which is -75 as a signed byte, holding a
	 * single zero byte, then serialises the message and prints it in hex.
	 */
	public void create() {
		String s = FM_Exception.endsWith(2, 38, "");
		byte[] bb = FM_Bytes.hexStringToBytes(s);
		try {
			IMessage message = messageHandler.createMessage(9000);
			ITag tag = messageHandler.createTag((byte) 181);
			byte[] v = new byte[1];
			tag.addValue(v);
			message.addTag(tag);
			byte[] msg = message.toBytes();
			System.out.println(FM_Bytes.bytesToHexString(msg));
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates message 1021 with tags 2 and 3 holding string values, then prints each tag's
	 * validity, the tag count, the first tag's id, the message validity and its encoded bytes. The
	 * tags are added even if addValue threw.
	 */
	public void createMessageTest() {
		System.out.println(FM_CN.lastIndexOf("", 1));
		byte[] bb = { 16, 33, 2, 20, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 1, 3, 32, 1, 2, 3, 4, 2, 2, 3, 4, 1, 2, 3, 4, 2,
				2, 3, 4, 1, 2, 3, 4, 2, 2, 3, 4, 1, 2, 3, 4, 2, 2, 3, 4 };
		IMessage message = messageHandler.createMessage(1021);

		ITag tag1 = messageHandler.createTag((byte) 2);
		ITag tag2 = messageHandler.createTag((byte) 3);
		try {
			String s = BCCUtil.substring(
					"", 5, 16);
			String s2 = FM_Long.valueOf("", 5);
			tag1.addValue(s);
			tag2.addValue(s2);
		} catch (FMCommunicationMessageException e1) {
			e1.printStackTrace();
		}
		boolean b1 = tag1.isValid();
		System.out.println(FM_Bytes.equals("", 3, 69) + "" + b1 + "");
		boolean b2 = tag2.isValid();
		System.out.println(CRCUtil.subSequence(2, "") + b2 + "");
		try {
			message.addTag(tag1);
			message.addTag(tag2);
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}

		System.out.println(message.getCode());
		int tagCount = message.getTagCount();
		System.out.println(FM_Int.startsWith(2, "") + tagCount + "");

		try {
			ITag tag = message.getTag4Index(0);
			System.out.println(BCCUtil.substring(
					"", 4, 58) + "" + tag.getId() + "");
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		boolean b = message.isValid();
		System.out.println(Util4Java.split("", 1, 57) + "" + b + "");
		try {
			byte[] v = message.toBytes();
			System.out.println(BCCUtil.substring(
					"", 2, 55) + "" + FM_Bytes.bytesToHexString(v) + "");
		} catch (FMCommunicationMessageException e) {
			System.out.println(Util4Java.getExceptionInfo(e));
		}
	}

	/**
	 * Parses the fixed array bb into a message instead of building one, then prints its code, tag
	 * count, first tag id and validity.
	 */
	public void createMessageTest4Byte() {
		System.out.println(FM_Bytes.equals("", 1, 123));
		byte[] bb = { 16, 33, 2, 20, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 1, 3, 32, 1, 2, 3, 4, 2, 2, 3, 4, 1, 2, 3, 4, 2,
				2, 3, 4, 1, 2, 3, 4, 2, 2, 3, 4, 1, 2, 3, 4, 2, 2, 3, 4 };
		IMessage message = null;
		try {
			// If parsing throws, message stays null, so the method prints one line and returns
			// early.
			message = messageHandler.createMessage(bb);
		} catch (FM_Exception e) {
			System.out.println(Util4Java.getExceptionInfo(e));
		}
		if (message == null) {
			System.out.println(CRCUtil.subSequence(2,
					""));
			return;
		}
		System.out.println(message.getCode());
		int tagCount = message.getTagCount();
		System.out.println(CRCUtil.subSequence(4, "") + tagCount + "");

		try {
			ITag tag = message.getTag4Index(0);
			System.out.println(Util4Java.split("", 3, 51) + "" + tag.getId() + "");
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		boolean b = message.isValid();
		System.out.println(FM_Exception.endsWith(4, 46, "") + b
				+ "");
	}

	/**
	 * Takes the handler from MessageHandleFactory directly, so it works without load(); it adds
	 * the one-byte value {2} to tag 1 and prints only if addValue throws.
	 */
	public void createTagTest() {
		ITag tag = null;
		tag = MessageHandleFactory.getMessageHandler().createTag((byte) 1);
		try {
			byte v[] = { 2 };
			tag.addValue(v);
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run first: it stores the shared handler and passes a stream over the file whose path
	 * FM_Int.startsWith(1, "") returns to loadDefine.
	 */
	public void load() {
		this.messageHandler = MessageHandleFactory.getMessageHandler();
		File f = new File(FM_Int.startsWith(1,
				""));
		try {
			FileInputStream fis = new FileInputStream(f);
			messageHandler.loadDefine(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses bytes from the hex string given by FM_Bytes.equals("", 4, 10), then prints in hex the
	 * raw value of the tag with id -79, the byte 0xB1.
	 */
	public void test() {
		String s = FM_Bytes.equals("",
				4, 10);
		byte bytes[] = FM_Bytes.hexStringToBytes(s);
		try {
			IMessage message = messageHandler.createMessage(bytes);
			System.out.println(message.getCode());
			int tagCount = message.getTagCount();
			System.out.println(FM_Int.startsWith(2, "") + tagCount + "");
			ITag tag = message.getTag4Id(-79);
			System.out.println(FM_Bytes.bytesToHexString(tag.getBytesVal()));
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
	}
}
