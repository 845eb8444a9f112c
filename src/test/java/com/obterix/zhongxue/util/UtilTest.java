package com.obterix.zhongxue.util;

import android.util.Base64;

import com.app.sdk.http.HttpHelper;
import com.jalbelia.JalbeLiaClient;
import com.jalbelia.JsonResult;
import com.jalbelia.util.DigestUtil;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.ExamProduct;
import com.obterix.zhongxue.domain.Question;

import org.json.JSONObject;
import com.obterix.zhongxue.AppTestSupport;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class UtilTest extends AppTestSupport {
    private static String base64(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    @Test
    public void rc4DecryptsKnownVectors() {
        assertEquals("Plaintext", AesUtil.decryptBase64Rc4(base64(0xBB, 0xF3, 0x16, 0xE8, 0xD9, 0x40, 0xAF, 0x0A, 0xD3), "Key"));
        assertEquals("Attack at dawn", AesUtil.decryptBase64Rc4(
                base64(0x45, 0xA0, 0x1F, 0x64, 0x5F, 0xC3, 0x5B, 0x38, 0x35, 0x52, 0x54, 0x4B, 0x9B, 0xF5), "Secret"));
    }

    @Test
    public void bitmapsDecodeFromExistingFilesOnly() throws Exception {
        assertNull(BitmapUtils.decodeFile("/no/such/picture.png"));
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(4, BitmapUtils.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void jsonMapperFillsObjectsByGetterNames() throws Exception {
        Course course = JsonMapper.fromJson(Course.class, new JSONObject("{\"Id\":\"cz01\",\"Name\":\"数学\",\"ParentId\":\"0\",\"QstnNum\":34,\"Extra\":1}"));
        assertEquals("cz01", course.getId());
        assertEquals("数学", course.getName());
        assertEquals("0", course.getParentId());
        assertEquals(34, course.getQstnNum());
        ExamProduct product = JsonMapper.fromJson(ExamProduct.class, new JSONObject("{\"ProductNo\":\"zxcz01\",\"Price\":30}"));
        assertEquals(30.0, product.getPrice(), 0);
        List<Question> questions = JsonMapper.fromJsonArray(Question.class,
                new JSONObject("{\"Data\":[{\"Id\":1001,\"Content\":\"计算\",\"CourseId\":\"cz01\"},{\"Id\":1002}]}").getJSONArray("Data"));
        assertEquals(2, questions.size());
        assertEquals(1001, questions.get(0).getId());
        assertEquals("cz01", questions.get(0).getCourseId());
        assertNull(questions.get(1).getContent());

        // a value that can't be set leaves that property alone, not the ones after it
        Question partly = JsonMapper.fromJson(Question.class, new JSONObject(
                "{\"Id\":\"x\",\"Content\":null,\"Answer\":[1],\"Explain\":{},\"CourseId\":\"cz01\",\"Section\":\"cz0101\",\"Type\":\"填空题\"}"));
        assertEquals("cz01", partly.getCourseId());
        assertEquals("填空题", partly.getType());
        assertEquals(0, partly.getId());
    }

    @Test
    public void htmlIsRecognisedAndStripped() {
        assertTrue(StringUtils.hasShortHtmlTag("看图<img src=\"a.png\">"));
        assertTrue(StringUtils.hasShortHtmlTag("第一行<br/>第二行"));
        assertFalse(StringUtils.hasShortHtmlTag("3 < 5"));
        assertFalse(StringUtils.hasShortHtmlTag("<notatagatall>"));
        assertFalse(StringUtils.hasShortHtmlTag(null));
        assertEquals("1 < 2 a/b", StringUtils.stripHtml("<p>1&nbsp;&lt;&nbsp;2</p> <b>a\\/b</b>"));
        assertEquals("", StringUtils.stripHtml(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        assertFalse(StringUtils.isNullOrEmpty(" "));
    }

    @Test
    public void jsonResultReadsTheBackendAnswer() {
        JsonResult<Integer> ok = new JsonResult<Integer>();
        ok.setJsonString("{\"ErrCode\":0,\"Data\":1}");
        assertEquals(0, ok.getStatusCode());
        assertEquals(Integer.valueOf(1), ok.getData());
        assertNull(ok.getDataArray());

        JsonResult<String> refused = new JsonResult<String>();
        refused.setJsonString("{\"ErrCode\":3,\"Data\":{\"tradeNo\":\"ZX1\",\"total\":30}}");
        assertEquals(3, refused.getStatusCode());
        Map<String, String> map = refused.getDataMap();
        assertEquals("ZX1", map.get("tradeNo"));
        assertEquals("30", map.get("total"));

        JsonResult<String> unreachable = new JsonResult<String>();
        unreachable.setErrCode(-1);
        assertEquals(-1, unreachable.getStatusCode());
        unreachable.setJsonString("{\"ErrCode\":0,\"Data\":{}}");
        assertNull(unreachable.getDataMap());

        JsonResult<String> malformed = new JsonResult<String>();
        malformed.setJsonString("<html>502 Bad Gateway</html>");
        assertNotEquals(0, malformed.getStatusCode());
        malformed = new JsonResult<String>();
        malformed.setJsonString("{\"Data\":1}");
        assertNotEquals(0, malformed.getStatusCode());
    }

    @Test
    public void requestWaitsOnlyAsLongAsAsked() {
        backend.delayMillis = 2500;
        try {
            assertEquals(-1, HttpHelper.getWithTimeout("getcourses", 1).getErrCode());
        } finally {
            backend.delayMillis = 0;
        }
    }

    @Test
    public void requestsAreSignedWithTheAppKey() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
        assertEquals(DigestUtil.digest(""), DigestUtil.digest(null));

        JalbeLiaClient client = JalbeLiaClient.getInstance();
        String url = client.buildUrl("getpapers?courseid=cz01");
        assertTrue(url.startsWith("https://"));
        String query = url.substring(url.indexOf("/request/") + "/request/".length(), url.indexOf("&chknum="));
        assertTrue(query.startsWith("getpapers?courseid=cz01&examid=6&devid=" + client.getDeviceId() + "&appv=1&"));
        assertEquals(DigestUtil.digest(query + "&zhongxue-app-key"), url.substring(url.indexOf("&chknum=") + 8));
    }
}
