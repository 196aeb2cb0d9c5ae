/*
 * Builds a province, city and area tree from the bundled city XML resource and offers lookups by
 * name over that tree. innitProvinces walks pull-parser events and keeps the current province,
 * city and area in locals, so each child tag attaches to the most recently opened parent. The
 * lookup helpers then scan the lists it returns.
 */
package com.example.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.baidu.navisdk.R;
import com.example.costbean.Area;
import com.example.costbean.City;
import com.example.costbean.Province;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
	public static ArrayList<Province> innitProvinces(Context context) {
		Province province = null;
		City city = null;
		Area area = null; // 初始化解析实体
		XmlResourceParser parser = context.getResources()
				.getXml(R.xml.city); // 获取xml文件
		ArrayList provinces = new ArrayList();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) // 开始循环 ,直到启停节点
			{
				String tagName = parser.getName(); // 获取节点名称
				switch (eventType) {
				case XmlPullParser.START_TAG: { // 判断节点并创建对应实体
					// Each tag relies on the entity created by the latest matching parent tag, so
					// the XML must nest p, then c, then d.
					if ("p".equals(tagName)) {
						province = new Province();
						province.setId(parser.getAttributeValue(null,
								"p_id")); // 获取id属性值
					}
					if ("pn".equals(tagName)) {
						// nextText moves the parser to the name's end tag, so this text never
						// reaches the TEXT case below.
						province.setName(parser.nextText()); // 获取节点当前的文本值并保存到实体
					}
					if ("c".equals(tagName)) {
						city = new City();

						city
								.setId(parser.getAttributeValue(0)); // 获取第一个属性值作为id
					}
					if ("cn".equals(tagName)) {
						city.setName(parser.nextText()); // 获取节点当前的文本值并保存到实体
						// A city joins its province as soon as its name is read, not at its end
						// tag.
						province.getCities().add(city); // 城市加入省份
					}
					if ("d".equals(tagName)) {
						area = new Area();
						area
								.setId(parser.getAttributeValue(0)); // 获取第一个属性值作为id
					}
					break;
				}
				case XmlPullParser.TEXT: {
					String text = parser.getText(); // 获取节点当前的文本值
					// Whitespace-only text between tags is skipped; any other text names the
					// current area and adds that area to the current city.
					if (text.trim().length() != 0) {
						area.setName(text); // 保存并加入对应
						city.getAreas().add(area);
					}

					break;

				}
				case XmlPullParser.END_TAG: // 当前element全部解析完毕 加入list集合
					if ("p".equals(tagName)) {
						// A province is added only at its closing tag, so after a parse error the
						// catch blocks print the trace and the method returns only the provinces
						// already closed.
						provinces.add(province);
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return provinces;
	}

	public static ArrayList<Area> getAllarea(String cName,
			ArrayList<City> allCity) {
		ArrayList<Area> areas = new ArrayList<Area>();
		for (City city : allCity) {
			// Every city with a matching name contributes its areas, so duplicate city names merge
			// into one list.
			if (city.getName().equals(cName)) {
				for (Area a : city.getAreas()) {
					areas.add(a);
				}
			}
		}
		return areas;
	}

	public static ArrayList<City> getCitiesForProvince(String pName,
			ArrayList<Province> allProvices) {
		ArrayList<City> allCities = new ArrayList<City>();
		for (Province p : allProvices) {
			if (p.getName().equals(pName)) {
				for (City c : p.getCities()) {
					allCities.add(c);
				}
			}
		}
		return allCities;
	}

	
	/**
	 * 根据省份名称获取省份id
	 * @param allProvinces
	 * @param pName
	 * @return
	 */
	public static String getProvinceId(ArrayList<Province> allProvinces,String pName){
		 // Stays null when no province name matches.
		 String id=null;
		 for(int i=0;i<allProvinces.size();i++){
			 if(pName.equals(allProvinces.get(i).getName())){
				 return allProvinces.get(i).getId();
			 }
		 }
		return id;
	}
	
	

	public static String getCityId(ArrayList<City> citys,String name){
		String id=null;
		for(City c:citys){
			if(c.getName().equals(name)){
				return  c.getId();
			}
		}
		return id;
	}
	
	
	public static String getAreaId(ArrayList<Area> areas,String name){
		String id=null;
		for(Area c:areas){
			if(c.getName().equals(name)){
				return  c.getId();
			}
		}
		return id;
	}
	
	
	public static int getProvinceIndex(ArrayList<Province> allProvinces,String pName){
		// Returns 0 when nothing matches, which cannot be told apart from a match at the first
		// entry.
		int index=0;;
		 for(int i=0;i<allProvinces.size();i++){
			 if(pName.equals(allProvinces.get(i).getName())){
				 return i;
			 }
		 }
		return index;
	}
	
	
	public static int getCityIndex(ArrayList<City> cities,String pName){
		int index=0;;
		 for(int i=0;i<cities.size();i++){
			 if(pName.equals(cities.get(i).getName())){
				 return i;
			 }
		 }
		return index;
	}
	
	//去除省名字，市名字中的 市 省
	 public static String getCutName(String rawName){
		 String cutName=null;
		 // Drops only the last character, e.g. a four-character name yields its first three; null
		 // or empty input gives null.
		 if(rawName!=null&&!rawName.isEmpty()){
			 cutName=rawName.substring(0, rawName.length()-1);
		 }
		return cutName;
		 
	 }
}
