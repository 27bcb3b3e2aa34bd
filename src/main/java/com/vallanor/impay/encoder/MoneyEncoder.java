/*
 * Converts amount strings in both directions between yuan text, with the "￥" sign and grouping
 * commas, and plain digit strings in fen (hundredths). The results are used for posting, for the
 * card swiper and for display. All methods are static and keep no state. Fen becomes yuan by
 * dividing by 100 or by putting a dot two digits from the right; yuan becomes fen by dropping the
 * dot and keeping two decimals. Several methods catch any exception and return an empty or
 * sign-only string.
 */
package com.vallanor.impay.encoder;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 
 * 输入金额的转换
 *
 */
public class MoneyEncoder {
	/**
	 * 判断是不是中文字符串 true 是 false 不是
	 * @param text 原字符串
	 * @return
	 */
	public static boolean isCN(String text) {
		boolean isCN = false ;
		try {
			// Any non-ASCII character takes more than one byte in UTF-8, so the counts differ for
			// any such text, not only Chinese.
			byte[] btN = text.getBytes("UTF-8");
			if(btN.length != text.length()) {
				isCN = true ;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isCN;
	}
	/*¥100,000.00*/
	public static String encodeToPost(String money){
		
		String newMoney = money;
		// Removes every "￥", then every comma, then every dot, so "￥100,000.00" becomes
		// "10000000"; decimals are joined as they stand, so the input needs exactly two for the
		// result to be in fen.
		int index = newMoney.indexOf("￥");
		while(index!=-1){
			String temp = newMoney.substring(0, index );
			temp+= newMoney.substring(index+1,newMoney.length());
			newMoney = temp;
			index = newMoney.indexOf("￥");
		}
		
		index = newMoney.indexOf(",");
		while(index!=-1){
			String temp = newMoney.substring(0, index );
			temp+= newMoney.substring(index+1,newMoney.length());
			newMoney = temp;
			index = newMoney.indexOf(",");
		}
		index = newMoney.indexOf(".");
		while(index!=-1){
			String temp = newMoney.substring(0, index );
			temp+= newMoney.substring(index+1,newMoney.length());
			newMoney = temp;
			index = newMoney.indexOf(".");
		}
		
		// Left-pads with zeros to 12 characters, so "10000000" gives "000010000000"; longer input
		// is not cut.
		int total = newMoney.length();
		String temp = "";
		for(int i=total;i<12;i++){
			temp+="0";
		}
		temp+= newMoney;
		return temp;
		
	}
	/**
	 * 刷卡器的 金额规则是12位，然后有2位是定点小数位 
	 * @param money
	 * @return 从 001 格式开始
	 */
	public static String encodeForSwiper(String money){
		String fenMoney =  encodeToPost(money);
		int count =  fenMoney.length();
		// Drops leading zeros but keeps at least 3 characters, so "000010000000" gives "10000000"
		// and 5 fen stays "005"; the first non-zero digit ends the loop.
		while(count>3){
			String low = fenMoney.substring(0, 1);
			if("0".equals(low)){
				fenMoney=   fenMoney.substring(1, fenMoney.length());
			}else{
				break;
			}
			count--;
		}
		return fenMoney;
	}
	
	public static String CleanFormat(String money){
		String newMoney = money;
		int index = newMoney.indexOf("￥");
		while(index!=-1){
			String temp = newMoney.substring(0, index );
			temp+= newMoney.substring(index+1,newMoney.length());
			newMoney = temp;
			index = newMoney.indexOf("￥");
		}
		
		index = newMoney.indexOf(",");
		while(index!=-1){
			String temp = newMoney.substring(0, index );
			temp+= newMoney.substring(index+1,newMoney.length());
			newMoney = temp;
			index = newMoney.indexOf(",");
		}
		
		
		index = newMoney.indexOf("0");
		int pos= newMoney.indexOf(".");
		
		// Drops leading '0' characters until the string no longer starts with '0' or the dot sits
		// right after it: "0,012.50" gives "12.50", "0.50" stays, and "000" is emptied.
		while(pos!=index+1&&index==0){
			
			newMoney = newMoney.substring(1,newMoney.length());
			index = newMoney.indexOf("0");
			pos= newMoney.indexOf(".");
		}
		return newMoney;
		
	}
	public static String EncodeFormat(String money){
		String strMoney = "";
		try {
			if(money.contains("￥")){
				money = money.replace("￥", "");
			}
			// "1234.5" gives "￥1,234.50"; if parsing fails only "￥" is returned.
			DecimalFormat df = new DecimalFormat("##,###,###,###,##0.00");
			double dd = Double.valueOf(money);
			strMoney= df.format(dd);
		} catch (Exception e) {
		}
		
		
		return  "￥"+strMoney;
	}
	// 计算总价
	public static String getTotalString(String... strings) throws Exception {
		Double total = 0d;
		// Blank or null entries are skipped, other unparsable ones throw; ("1.5", "", "2") gives
		// "3.50".
		for (String str : strings) {
			if (str == null || str.trim().equals(""))
				continue;
			total += Double.valueOf(str);
		}
		DecimalFormat df = new DecimalFormat("#####0.00");
		return df.format(total);
	}
	//金额转换
		public static String getPrice(String gradePrice){
			String sRet="";
			try {
				DecimalFormat df = new DecimalFormat("#####0.00");
				double gp=Double.valueOf(gradePrice);
				gp = gp/100;
				sRet = df.format(gp);
			} catch (Exception e) {
			}
			return sRet;
		}
	/**
	 * 返回以分为单位的金额
	 * @param strMoney 以元为单位的金额字符串，如20.22
	 * @return 2022
	 */
	public static String getPriceFromText(String strMoney){
		// Needs a dot and two characters after it or substring throws; later digits are dropped,
		// so "20.225" also gives "2022".
		return strMoney.substring(0,strMoney.indexOf("."))+strMoney.substring(strMoney.indexOf(".")+1, strMoney.indexOf(".")+3);
	}
	
	
	/**
	 * 解码 使用为显示
	 * @param price
	 * @return
	 */
	public static String decodeFormat(String price){
		String strPrice = "";
		try {
			DecimalFormat df = new DecimalFormat("##,###,###,###,##0.00");
			// "123456" gives "￥1,234.56"; a parse failure gives "￥".
			double gp=Double.valueOf(price);
			gp = gp/100;
			strPrice = df.format(gp);
		} catch (Exception e) {
		}
		return "￥"+strPrice;
	}
	/**
	   * 传参为元
	   * @param amount
	   * @return
	   */
	public static String decode2UnitYuan(String amount){
		// "12" gives "12.00", "12.5" gives "12.50", "12.345" is unchanged.
		int dotLen=amount.lastIndexOf(".");
		String str =  amount;
		if (dotLen > -1){
			String strAmount=amount.substring(dotLen+1);
			if(strAmount.length()==1){
				str += "0";
			}
		}else{
			str += ".00";
		}
		return str;
		
	}
	
	public static String decode2UnitFen(String amount){
		
		if(amount.contains("￥")){
			amount = amount.replace("￥", "");
		}
		// Commas are kept, so only ungrouped amounts convert cleanly.
		return amount.substring(0,amount.indexOf("."))+amount.substring(amount.indexOf(".")+1, amount.indexOf(".")+3);
	}
	//去掉￥
	public static String delMRBSymbol(String amount){
		
		String rlt;
		if (TextUtils.isEmpty(amount) ) {
			rlt = "";
		} else {
			rlt = amount;
			if (rlt.contains("￥")) {
				rlt = rlt.replace("￥", "");
			}
		}
		return   rlt;
	}
	//去掉￥和小数点后
	
	public static String delSymbolPoint(String amount){
		
		String rlt;
		if (TextUtils.isEmpty(amount) ) {
			rlt = "";
		} else {
			rlt = amount;
			if (rlt.contains("￥")) {
				rlt = rlt.replace("￥", "");
			}
			if (rlt.contains(".")) {
				// Cuts without rounding: "￥20.99" gives "20".
				rlt = rlt.substring(0, rlt.indexOf("."));
			}
		}
		return   rlt;
	}
	
	/**
	 * 转换为元
	 * @param amount
	 * @return
	 */
	public static String transferToYuan(String amount){
		String rlt = "";
		if (!TextUtils.isEmpty(amount)) {
			// "000000001234" gives "1234" and then "12.34"; all zeros give "".
			String newStr = amount.replaceAll("^(0+)", "");
			rlt = decodeNum(newStr);
		}
		return rlt;
	}
	public static String decodeNum(String str) {
		String subStr;
		// The last two digits are fen, zero-filled when short: "5" gives "0.05", "50" gives
		// "0.50".
		if (!TextUtils.isEmpty(str) && str.length() > 2) {
			String yuan = str.substring(0, str.length() - 2);
			String fen = str.substring(str.length() - 2, str.length());
			subStr = yuan + "." + fen;
		} else if (str.length() == 2) {
			subStr = "0." + str;
		} else if (str.length() == 1) {
			subStr = "0.0" + str;
		} else {
			subStr = "";
		}
		return subStr;
	}
	

	/**
	 * 去掉以0开头的字符串
	 * @param str
	 * @return
	 */
	public static String delStartWithZero(String str) {
		String subStr="";
		if (!TextUtils.isEmpty(str) ) {
			subStr = str.replaceAll("^(0+)", "");
		}
		return subStr;
	}

}
