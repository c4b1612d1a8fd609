package com.symerix.engine;

// 置换表项
class HashItem {
	int zobristLock; // 用于校验的zobristLock
	int mv; // 值的来源走法
	/**
	 * Values must fit a short; depth must fit a byte.
	 */
	short vl; // 对应的值
	byte depth; // 对应值的深度
	byte flag; // 值的类型
}
