/*
 * Builds byte sequences by writing 8-, 16-, 24- and 32-bit integers in big-endian order into an
 * array that grows as needed. Each relative put calls its absolute-position overload, which runs
 * checkSize before writing, then advances position by the width written. clip trims the array to
 * position, so array() then returns only the bytes written.
 */
package com.fenvinor.applibs.common.util;

import android.util.Log;

/**
 * 字节流操作类,用于put基本的类型. byte,short,int24,int.
 */
public class HDByteBuffer {
	private static final String TAG = "HDByteBuffer";
	/**
	 * Replaced by a new, larger array whenever checkSize grows it, so an array obtained earlier
	 * from array() stops seeing later writes.
	 */
	private byte[] data; /* 存储区 */
	private int position; /* 位置指针 */
	/* 私有构造函数 */
	private HDByteBuffer() {

	}
	/**
	 * 分配空间
	 * 
	 * @param capacity
	 *            容量
	 * @return HDByteBuffer
	 */
	public static HDByteBuffer allocate(int capacity) {
		HDByteBuffer buf = new HDByteBuffer();
		buf.data = new byte[capacity];
		buf.position = 0;
		return buf;
	}
	/**
	 * 包装数据
	 * 
	 * @param bytes
	 *            需要包装的数据
	 * @return HDByteBuffer
	 */
	public static HDByteBuffer wrap(byte[] bytes) {
		HDByteBuffer buf = new HDByteBuffer();
		// The caller's array is not copied, so writes land in it until a growth replaces it.
		buf.data = bytes;
		buf.position = 0;
		return buf;
	}
	
	public HDByteBuffer clip(){
		byte[] clipped=new byte[position];
		// Math.min covers a position moved past data.length by skip or position(int); the bytes
		// beyond the old length stay zero.
		System.arraycopy(data, 0, clipped, 0, Math.min(position, data.length));
		data=clipped;
		return this;
	}
	
	public byte[] array(){
		return data;
	}
	
	public int length() {
		return data.length;
	}

	public int position() {
		return position;
	}

	public void skip(int delta) {
		this.position += delta;
	}

	public void position(int pos) {
		this.position = pos;
	}

	public void put(byte[] buf) {
		checkSize(position + buf.length);
		System.arraycopy(buf, 0, data, position, buf.length);
		position += buf.length;
	}
	/**
	 * 8 bit
	 * 
	 * @param value
	 */
	public void putInt8(int value) {
		// The absolute overload leaves position unchanged; only this relative form advances it.
		this.putInt8(position, value);
		position += 1;
	}
	/**
	 * 8 bits
	 * 
	 * @param pos
	 * @param value
	 */
	public void putInt8(int pos, int value) {
		checkSize(pos + 1);
		data[pos] = (byte) (value & 0xff);
	}

	/**
	 * 16 bits
	 * 
	 * @param value
	 */
	public void putInt16(int value) {
		this.putInt16(position, value);
		position += 2;
	}
	/**
	 * 16 bits
	 * 
	 * @param pos
	 * @param value
	 */
	public void putInt16(int pos, int value) {
		checkSize(pos + 2);
		// High byte first: value 0x1234 stores 0x12 at pos and 0x34 at pos+1.
		data[pos] = (byte) ((value >> 8) & 0xff);
		data[pos + 1] = (byte) (value & 0xff);
	}
	/**
	 * 24 bits
	 * 
	 * @param value
	 */
	public void putInt24(int value) {
		this.putInt24(position, value);
		position += 3;
	}
	/**
	 * 24 bits
	 * 
	 * @param pos
	 * @param value
	 */
	public void putInt24(int pos, int value) {
		checkSize(pos + 3);
		data[pos] = (byte) ((value >> 16) & 0xff);
		data[pos + 1] = (byte) ((value >> 8) & 0xff);
		data[pos + 2] = (byte) (value & 0xff);
	}

	/**
	 * 32 bits
	 * 
	 * @param value
	 */
	public void putInt32(int value) {
		this.putInt32(position, value);
		position += 4;
	}
	/**
	 * 32 bits
	 * 
	 * @param pos
	 * @param value
	 */
	public void putInt32(int pos, int value) {
		checkSize(pos + 4);
		data[pos] = (byte) ((value >> 24) & 0xff);
		data[pos + 1] = (byte) ((value >> 16) & 0xff);
		data[pos + 2] = (byte) ((value >> 8) & 0xff);
		data[pos + 3] = (byte) (value & 0xff);
	}

	/* 空间不足时扩容 */
	private void checkSize(int size) {
		if (size > data.length) {
			Log.d(TAG, "checkSize::out of memory: " + data.length);
			// Grows by at least 1024 bytes: a length of 10 needing 12 becomes 1034, while needing
			// 2000 gives exactly 2000.
			byte[] grown = new byte[Math.max(data.length + 1024, size)];
			System.arraycopy(data, 0, grown, 0, data.length);
			data = grown;
		}
	}
}
