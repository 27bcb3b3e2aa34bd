/*
 * Turns the resultBean array of a points-history JSON reply into ScoreDetail objects. The
 * inherited parser calls parseBody, and the list screen then reads the result through
 * getScoreDetails.
 */
package com.vallanor.impay.score;

import com.vallanor.impay.protocol.QZResponseMessage2;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class ScoreDetailResponse extends QZResponseMessage2{
	
	private ArrayList<ScoreDetail> scoreDetails;
	
	public ArrayList<ScoreDetail> getScoreDetails() {
		return scoreDetails;
	}
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// With no body the list stays null, which ScoreInfoActivity reports as no history.
		// Otherwise an empty list is created before any entry is read.
		if(obj==null){
			return;
		}
		scoreDetails=new ArrayList<ScoreDetail>();
		JSONObject score_obj;
		String data;
		JSONArray array=(JSONArray) obj.get("resultBean");
		try {
			for(int i=0;i<array.size();i++){
				score_obj=(JSONObject) array.get(i);
				ScoreDetail scoreDetail=new ScoreDetail();
				data=(String) score_obj.get("localdate");
				scoreDetail.setDate(data);
				data=(String) score_obj.get("localtime");
				scoreDetail.setTime(data);
				data=(String) score_obj.get("transname");
				scoreDetail.setPayType(data);
				String tradetag=(String) score_obj.get("tradetag");
				// Trade tag 10 means points spent and 11 means points earned. Any other tag leaves
				// the type unset.
				if(tradetag.equals("10")){
					scoreDetail.setType("消费积分");
				}else if(tradetag.equals("11")){
					scoreDetail.setType("获取积分");
				}
				data=(String) score_obj.get("pointamt");
				scoreDetail.setPayScoreNum(data);
				data=(String) score_obj.get("pointbalance");
				scoreDetail.setPointNum(data);
				data=(String) score_obj.get("status");
				scoreDetail.setPayState(data);
				scoreDetails.add(scoreDetail);
			}
		} catch (Exception e) {
		}
	}

}
