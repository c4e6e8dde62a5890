/*
 * Turns one card record from the server into the layout the recognizer reads. The record's
 * "cardCode" string is parsed as JSON, and card-level info is taken from it or rebuilt into
 * cardInfo. An optional student-ID block is mapped to StudentIDInfo, and each "topic" entry is
 * sorted into choices or topics by its type. Any missing required key throws, leaving the caller
 * to report the failure.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardCode {

    public List<Choice> choices=new ArrayList<Choice>();
    public List<Topic> topics=new ArrayList<Topic>();
    public JSONObject cardInfo;
    public StudentIDInfo studentIDInfo;

    public CardCode(JSONObject card) throws Exception {


        // Scalars are accepted where lists are declared, and fields the entity classes lack are
        // ignored instead of failing the mapping.
        ObjectMapper objectMapper=new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,true);
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,false);

        String cardCodeStr=card.getString("cardCode");
        JSONObject cardCode=new JSONObject(cardCodeStr);
        System.out.println(cardCodeStr);
        if(cardCode.has("card")) {
            cardInfo = cardCode.getJSONObject("card");
        }
        else
        {
            // Without a "card" block, cardInfo is rebuilt from the top-level paging fields, with
            // eid 0 when absent; such a cardInfo has no width key.
            int pageCount = cardCode.getInt("pageCount");
            int currentPage = cardCode.getInt("currentPage");
            cardInfo=new JSONObject();
            cardInfo.put("pageCount",pageCount);
            cardInfo.put("currentPage",currentPage);
            if(cardCode.has("eid")){
                int eid = cardCode.getInt("eid");
                cardInfo.put("eid",eid);
            }else{
                cardInfo.put("eid",0);
            }
        }

        if(cardCode.has("studentID")){
            JSONObject studentID=cardCode.getJSONObject("studentID");
            studentIDInfo=objectMapper.readValue(studentID.toString(), StudentIDInfo.class);
        }

        JSONArray topicsArray=cardCode.getJSONArray("topic");
        for(int i=0;i<topicsArray.length();i++){
            JSONObject topicJson=topicsArray.getJSONObject(i);
            int topicType=topicJson.getInt("type");
            // Type 1 entries become Choice only when they carry blockPiecesRect; otherwise they
            // are read as a plain Topic, like types 2, 3, 4 and 7. Entries of any other type are
            // dropped.
            if(topicType==1){
                if(topicJson.has("blockPiecesRect")){
                    Choice choiceinfo=objectMapper.readValue(topicJson.toString(), Choice.class);
                    choices.add(choiceinfo);
                }else {
                    Topic topicInfo = objectMapper.readValue(topicJson.toString(), Topic.class);
                    topics.add(topicInfo);
                }
            }else if(topicType==2||topicType==3||topicType==4||topicType==7){
                Topic topicInfo = objectMapper.readValue(topicJson.toString(), Topic.class);
                topics.add(topicInfo);
            }
        }


    }
}
