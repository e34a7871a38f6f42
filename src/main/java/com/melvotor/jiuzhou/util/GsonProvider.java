/*
 * Builds a Gson with a BaseResp deserializer that turns two payload shapes into a response with
 * null data, taking code and msg from the JSON; everything else goes to a separate default Gson.
 */
package com.melvotor.jiuzhou.util;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvotor.baselib.model.BaseResp;

import java.lang.reflect.Type;

public class GsonProvider {
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        //When data is an empty string, or an empty array with a non-zero code,
        //the response is built with null data
        gsonBuilder.registerTypeAdapter(BaseResp.class, new JsonDeserializer<BaseResp<?>>() {
            @Override
            public BaseResp<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    JsonObject jsonObject = json.getAsJsonObject();
                    // The empty-string check searches the serialized text for the exact sequence
                    // "data":"" anywhere in the object.
                    String str = json.toString();
                    if (jsonObject.has("data")) {
                        if (!jsonObject.get("data").isJsonArray()) {
                            //data is not an array
                            if (str.contains("\"data\":\"\"")) {
                                return new BaseResp<>(jsonObject.get("code").getAsInt(),
                                        jsonObject.get("msg").getAsString(),
                                        null);
                            }
                        } else {
                            //Here the data is an array
                            if (jsonObject.getAsJsonArray("data").size() == 0 && jsonObject.get("code").getAsInt() != 0) {
                                return new BaseResp<>(jsonObject.get("code").getAsInt(),
                                        jsonObject.get("msg").getAsString(),
                                        null);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure here, such as a missing code or msg or a root that is not an
                    // object, is printed and falls through to the default parse.
                    e.printStackTrace();
                }
                // A new Gson without this adapter, so parsing BaseResp here does not call back
                // into this deserializer.
                return new Gson().fromJson(json, typeOfT);
            }
        });

        return gsonBuilder.create();
    }
}
