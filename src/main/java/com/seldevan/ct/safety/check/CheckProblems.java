/*
 * Turns a bit-coded check result into readable problem names. CHECK_PROBLEMS and CHECK_CODES list
 * each name beside its code in the same order. decode walks bits 1 to 11 of a code, and getProblem
 * picks the name for each set bit. Where a problem has two wordings, the lowest bit of the code
 * chooses between them.
 */
package com.seldevan.ct.safety.check;

public final class CheckProblems {

	public static final String NO_PROBLEM = "没有问题";

	public static final String[] CHECK_PROBLEMS = { "质量问题", "数量问题", "价格过高",
			"过保质期", "无保质期", "缺检测报告", "检测报告过期", "缺生产厂家", "生产厂家信息有误", "缺厂家资质",
			"厂家资质有误", "供应商缺资质", "供应商资质有误", "缺条形码", "条形码错误", "缺规格信息", "规格信息有误",
			"其他问题" };

	// the lowest bit marks the "missing" variant of a problem
	public static final int[] CHECK_CODES = {
	1 << 1, // 质量问题
			1 << 2, // 数量问题
			1 << 3, // 价格过高
			1 << 4, // 过保质期
			(1 << 4) + 1, // 无保质期
			(1 << 5) + 1, // 缺检测报告
			1 << 5, // 检测报告过期
			(1 << 6) + 1, // 缺生产厂家
			1 << 6, // 生产厂家信息有误
			(1 << 7) + 1, // 缺厂家资质
			1 << 7, // 厂家资质有误
			(1 << 8) + 1, // 供应商缺资质
			1 << 8, // 供应商资质有误
			(1 << 9) + 1, // 缺条形码
			1 << 9, // 条形码错误
			(1 << 10) + 1, // 缺规格信息
			1 << 10, // 规格信息有误
			1 << 11, };// 其他问题

	/**
	 * Zero returns NO_PROBLEM, and any other code returns the matching names joined by commas in
	 * bit order. For example, 20 sets bits 2 and 4 with bit 0 clear, which gives CHECK_PROBLEMS[1]
	 * and then CHECK_PROBLEMS[3].
	 */
	static String decode(final int code) {
		if (code != 0) {
			final StringBuilder sb = new StringBuilder();

			// SUBJECT_INGREDIENT is 1, so this tests the lowest bit. That one flag applies to
			// every set bit: for example, 33 = (1 << 5) + 1 yields CHECK_PROBLEMS[5].
			final boolean lack = (code & CheckLogDO.SUBJECT_INGREDIENT) != 0;

			// Bits above 11 are never examined, so a code that holds only such bits yields an
			// empty string rather than NO_PROBLEM.
			for (int p = 1; p <= 11; p++) {
				if ((code & (1 << p)) != 0) {
					final String problem = getProblem(p, lack);

					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(problem);
				}
			}

			return sb.toString();
		} else {
			return NO_PROBLEM;
		}
	}

	private static String getProblem(final int p, final boolean lack) {
		String s;

		// Bits 1, 2, 3 and 11 ignore the flag because each has a single wording.
		switch (p) {
		case 1:
			s = CHECK_PROBLEMS[0];
			break;
		case 2:
			s = CHECK_PROBLEMS[1];
			break;
		case 3:
			s = CHECK_PROBLEMS[2];
			break;
		case 4:
			s = lack ? CHECK_PROBLEMS[4] : CHECK_PROBLEMS[3];
			break;
		case 5:
			s = lack ? CHECK_PROBLEMS[5] : CHECK_PROBLEMS[6];
			break;
		case 6:
			s = lack ? CHECK_PROBLEMS[7] : CHECK_PROBLEMS[8];
			break;
		case 7:
			s = lack ? CHECK_PROBLEMS[9] : CHECK_PROBLEMS[10];
			break;
		case 8:
			s = lack ? CHECK_PROBLEMS[11] : CHECK_PROBLEMS[12];
			break;
		case 9:
			s = lack ? CHECK_PROBLEMS[13] : CHECK_PROBLEMS[14];
			break;
		case 10:
			s = lack ? CHECK_PROBLEMS[15] : CHECK_PROBLEMS[16];
			break;
		case 11:
			s = CHECK_PROBLEMS[17];
			break;
		default:
			s = "";

		}
		return s;
	}
}
