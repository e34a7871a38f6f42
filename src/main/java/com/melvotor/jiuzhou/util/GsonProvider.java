package com.melvotor.jiuzhou.util;

import com.google.gson.JsonParseException;
import com.google.gson.e_2;
import com.google.gson.f_2;
import com.google.gson.i;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.m;
import com.melvotor.baselib.model.BaseResp;

import java.lang.reflect.Type;

public class GsonProvider {
    public static e_2 createGson() {
        f_2 gsonBuilder = new f_2();

        //When data is an empty string, or an empty array with a non-zero code,
        //the response is built with null data
        gsonBuilder.c(BaseResp.class, new j<BaseResp<?>>() {
            @Override
            public BaseResp<?> a(k json, Type typeOfT, i context) throws JsonParseException {
                try {
                    m jsonObject = json.f();
                    String str = json.toString();
                    if (jsonObject.r("data")) {
                        if (!jsonObject.p("data").j()) {
                            //data is not an array
                            if (str.contains("\"data\":\"\"")) {
                                return new BaseResp<>(jsonObject.p("code").a(),
                                        jsonObject.p("msg").i(),
                                        null);
                            }
                        } else {
                            //Here the data is an array
                            if (jsonObject.q("data").size() == 0 && jsonObject.p("code").a() != 0) {
                                return new BaseResp<>(jsonObject.p("code").a(),
                                        jsonObject.p("msg").i(),
                                        null);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new e_2().g(json, typeOfT);
            }
        });

        return gsonBuilder.b();
    }
}
