package ru.fp.sdk.corext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SettingsJson {
 /**
  * Keys are built once at class load, before parse can read them.
  */
 public static final String valueKey = decode(new byte[]{97, 115, -107}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String firstStringKey = decode(new byte[]{98, -73, -11, -3, -96}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String firstLongKey = decode(new byte[]{99, -14, -71, 127}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String secondLongKey = decode(new byte[]{100, 108, -114}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String secondStringKey = decode(new byte[]{101, -117, 36, 89}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String thirdStringKey = decode(new byte[]{102, 3, 113, 15}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String fourthStringKey = decode(new byte[]{103, -20, -65, -125}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String fifthStringKey = decode(new byte[]{104, 27, -59, 78}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String optionsKey = decode(new byte[]{105, 41, -45, -30, -83}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String stringSetKey = decode(new byte[]{106, -56, -101}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String firstFlagKey = decode(new byte[]{107, -27, -91}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String optionalIntKey = decode(new byte[]{108, -77, -88, -47}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String secondFlagKey = decode(new byte[]{109, -74, -13, -23}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String thirdFlagKey = decode(new byte[]{110, 68, -87}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String fourthFlagKey = decode(new byte[]{111, 64, -7, -51}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String fifthFlagKey = decode(new byte[]{112, 59, 29, 84, -91}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String optionFirstStringKey = decode(new byte[]{97, -54, -22}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String optionSecondStringKey = decode(new byte[]{98, 66, -11, -35, 61}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String optionThirdStringKey = decode(new byte[]{99, 108, -62, -24}, CollectionsKt.listOf(Integer.valueOf(3)));
 public static final String optionFourthStringKey = decode(new byte[]{100, 75, 92}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String optionFifthStringKey = decode(new byte[]{101, 37, 16}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String optionSixthStringKey = decode(new byte[]{102, -108, -25, -22, -27}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String optionIntKey = decode(new byte[]{103, -78, -3}, CollectionsKt.listOf(Integer.valueOf(2)));
 public static final String optionSeventhStringKey = decode(new byte[]{104, 90, -56, -30, -105}, CollectionsKt.listOf(Integer.valueOf(4)));
 public static final String optionEighthStringKey = decode(new byte[]{105, -127, 66, -58}, CollectionsKt.listOf(Integer.valueOf(3)));

 // Rebuilds a key from its stored bytes, jumping ahead by the listed steps after each read.
 private static String decode(byte[] bytes, List<Integer> steps) {
   ArrayList<Byte> out = new ArrayList<>();
   int index = 0;
   int step = 0;
   while (index < bytes.length) {
     index = ByteCursor.append(bytes[index], out, index, 1);
     if (step < steps.size()) {
       index += ((Number) steps.get(step)).intValue();
       step++;
     }
   }
   return new String(CollectionsKt.toByteArray(out), Charsets.UTF_8);
 }

 /**
  * Returns null when json is malformed or a required field is missing or has the wrong type. The
  * two long fields and the five flags are required; every other field becomes null when absent.
  * value is passed through unchanged.
  */
 public static UserSettings parse(String value, String json) {
   Object result;
   Object settings;
   try {
     Result.Companion companion = Result.Companion;
     JSONObject object = new JSONObject(json);

     final String setKey = stringSetKey;
     Set values;
     // A missing set gives an empty set rather than null. Duplicate strings in the array collapse
     // into one entry.
     if (object.has(setKey)) {
       JSONArray jsonArray = object.getJSONArray(setKey);
       Set builder = SetsKt.createSetBuilder();
       int length = jsonArray.length();
       for (int index = 0; index < length; index++) {
         builder.add(jsonArray.getString(index));
       }
       values = SetsKt.build(builder);
     } else {
       values = SetsKt.emptySet();
     }

     // The options are stored as a string that holds JSON, not as a nested object. They are read
     // with getString and then parsed again.
     final String nestedKey = optionsKey;
     SyncOptions options = object.has(nestedKey)
             ? parseOptions(new JSONObject(object.getString(nestedKey)))
             : null;

     // Argument order must match the UserSettings constructor exactly. Many arguments share a
     // type, so a swap still compiles.
     settings = new UserSettings(value,
             object.has(firstStringKey) ? object.getString(firstStringKey) : null,
             object.getLong(firstLongKey),
             object.getLong(secondLongKey),
             object.has(secondStringKey) ? object.getString(secondStringKey) : null,
             object.has(thirdStringKey) ? object.getString(thirdStringKey) : null,
             object.has(fourthStringKey) ? object.getString(fourthStringKey) : null,
             object.has(fifthStringKey) ? object.getString(fifthStringKey) : null,
             options,
             values,
             object.getBoolean(firstFlagKey),
             object.has(optionalIntKey) ? Integer.valueOf(object.getInt(optionalIntKey)) : null,
             object.getBoolean(secondFlagKey),
             object.getBoolean(thirdFlagKey),
             object.getBoolean(fourthFlagKey),
             object.getBoolean(fifthFlagKey));
     // On success the method returns here. The code after the catch blocks runs only after an
     // exception.
     return (UserSettings)settings;
   } catch (CancellationException e) {
     throw e;
   } catch (Throwable e) {
     Result.Companion companion = Result.Companion;
     result = ResultKt.createFailure(e);
   }

   Object outcome = result;
   if (!(outcome instanceof Result.Failure)) {
     settings = outcome;
   } else {
     settings = null;
   }

   return (UserSettings)settings;
 }

 /**
  * Every option is optional. An absent key gives null, but a present key with the wrong type
  * throws, and parse catches that.
  */
 private static SyncOptions parseOptions(JSONObject json) throws org.json.JSONException {
   return new SyncOptions(
           json.has(optionFirstStringKey) ? json.getString(optionFirstStringKey) : null,
           json.has(optionSecondStringKey) ? json.getString(optionSecondStringKey) : null,
           json.has(optionThirdStringKey) ? json.getString(optionThirdStringKey) : null,
           json.has(optionFourthStringKey) ? json.getString(optionFourthStringKey) : null,
           json.has(optionFifthStringKey) ? json.getString(optionFifthStringKey) : null,
           json.has(optionSixthStringKey) ? json.getString(optionSixthStringKey) : null,
           json.has(optionIntKey) ? Integer.valueOf(json.getInt(optionIntKey)) : null,
           json.has(optionSeventhStringKey) ? json.getString(optionSeventhStringKey) : null,
           json.has(optionEighthStringKey) ? json.getString(optionEighthStringKey) : null);
 }
}
