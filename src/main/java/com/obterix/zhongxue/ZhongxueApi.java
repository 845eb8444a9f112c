/*
 * Builds query URLs for the question bank server, sends them through HttpHelper and maps the
 * returned JSON onto domain classes. List endpoints pass through toList, which fills the data list
 * only when the status is 0 and a data array is present, so callers must check the status before
 * reading the list. Every string parameter is URL-encoded as UTF-8, and null becomes an empty
 * value. One shared instance is created when the class loads.
 */
package com.obterix.zhongxue;

import com.app.sdk.http.HttpHelper;
import com.jalbelia.JsonResult;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.ExamProduct;
import com.obterix.zhongxue.domain.Paper;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.domain.SerialNumber;
import com.obterix.zhongxue.util.JsonMapper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 题库后台接口
 */
public class ZhongxueApi {
    private static ZhongxueApi instance = new ZhongxueApi();

    public static ZhongxueApi getInstance() {
        return instance;
    }

    // 学科
    public JsonResult<Course> getCourses() {
        return toList(Course.class, HttpHelper.<Course>get("getcourses"));
    }

    // 学科下的章节
    public JsonResult<Course> getCoursesByParent(String parentId) {
        return toList(Course.class, HttpHelper.<Course>get("getsubcourses?parentid=" + encode(parentId)));
    }

    public JsonResult<Question> getQuestionsByCourse(String courseId, String keyword, int page) {
        // courseId "math 1", keyword null and page 2 give
        // "getquestions?courseid=math+1&keyword=&page=2", because URLEncoder turns a space into
        // "+".
        return toList(Question.class, HttpHelper.<Question>get(String.format("getquestions?courseid=%s&keyword=%s&page=%d",
                encode(courseId), encode(keyword), page)));
    }

    public JsonResult<Paper> getPapers(String courseId, int level, String keyword, int page) {
        // level and page are formatted as integers, and only courseId and keyword need encoding.
        return toList(Paper.class, HttpHelper.<Paper>get(String.format("getpapers?courseid=%s&level=%d&keyword=%s&page=%d",
                encode(courseId), level, encode(keyword), page)));
    }

    public JsonResult<Question> getQuestionsByPaper(int paperId, String courseId, int page) {
        return toList(Question.class, HttpHelper.<Question>get(String.format("getpaperquestions?paperid=%d&courseid=%s&page=%d",
                paperId, encode(courseId), page)));
    }

    public JsonResult<ExamProduct> getExamProduct(String courseId) {
        // A single object, not a list, so the data object is mapped only on status 0; on failure
        // the data stays unset.
        JsonResult<ExamProduct> result = HttpHelper.get("getproduct?courseid=" + encode(courseId));
        if (result.getStatusCode() == 0) {
            result.setData(JsonMapper.fromJson(ExamProduct.class, result.getDataObject()));
        }
        return result;
    }

    // 本机的序列号
    public JsonResult<SerialNumber> getSerialNumbers() {
        return toList(SerialNumber.class, HttpHelper.<SerialNumber>get("getserialnumbers"));
    }

    public JsonResult<Integer> sendFeedback(String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        // Sent as a POST form field, so the content is passed without encode.
        return HttpHelper.post("feedback", params);
    }

    public JsonResult<String> getPaySign(String tradeNo, String productNo, String payType) {
        // Used by PaySignTask; the returned string is the server's signature for the order.
        return HttpHelper.get(String.format("paysign?tradeno=%s&productno=%s&paytype=%s",
                encode(tradeNo), encode(productNo), encode(payType)));
    }

    public JsonResult<String> reportPayComplete(String tradeNo, String transactionId, String resultStatus) {
        return HttpHelper.get(String.format("paycomplete?tradeno=%s&transid=%s&status=%s",
                encode(tradeNo), encode(transactionId), encode(resultStatus)));
    }

    // Data 为 1 表示已支付
    public JsonResult<Integer> getTradeState(String tradeNo) {
        return HttpHelper.get("gettradestate?tradeno=" + encode(tradeNo));
    }

    private static <T> JsonResult<T> toList(Class<T> cls, JsonResult<T> result) {
        // A missing array with status 0 leaves the data list unset rather than empty.
        if (result.getStatusCode() == 0 && result.getDataArray() != null) {
            result.setDataList(JsonMapper.fromJsonArray(cls, result.getDataArray()));
        }
        return result;
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to "" is
            // reached only through an unexpected exception.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
