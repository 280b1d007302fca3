/*
 * Builds query conditions with xUtils WhereBuilder over the package, res, resatom, category and
 * binding tables, and returns the matching rows as lists or single records for the character
 * creator. Package and res lookups walk the category tree one and two levels below a given
 * category. Binding lookups go through the binding table from a subject (a body or face resatom)
 * to its dependants. Most queries catch the failure, print it and return an empty list or null, so
 * callers see an error as no rows. Facing helpers map a DIYFacing ordinal to the trailing digit of
 * a body code and to a flip sign, and back again.
 */
package com.evneren.gugu.db;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.PartData.Part;
import com.evneren.gugu.create.views.android.data.DataSqlLite;
import com.evneren.gugu.model.category;
import com.evneren.gugu.model.create.binding;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;
import com.evneren.gugu.model.resatom;

import java.util.ArrayList;
import java.util.List;

public class EditDBManage {

	public static String  DEFAULT_CODE_BODY_MALE = "b011";
	public static String  DEFAULT_CODE_BODY_FEMALE = "b012";
	public static String  DEFAULT_CODE_HANDS = "hd_g_001_";
	public static String  DEFAULT_CODE_FACE = "fc_001_face1";
	public static String  DEFAULT_CODE_UNDERS = "un_t_001_";
	public static int  DIY_BODY_MOVES_CATEGORY_ID = 18;
	/**
	 * Indexed by DIYFacing.getFacing() (0 to 4); each value is the digit appended to a female body
	 * code for that facing, so zhen gives 2 and both beizuo and beiyou give 5.
	 */
	public static int[] FACING_FEMALE = {2, 3, 5, 5, 3};
	/**
	 * Male counterpart of FACING_FEMALE; only index 0 differs, giving 1 for zhen.
	 */
	public static int[] FACING_MALE = {1, 3, 5, 5, 3};
	/**
	 * Flip sign per facing index: 1 for indices 0 to 2 and -1 for 3 and 4, which lets
	 * parseFacingByBody tell beizuo from beiyou (both digit 5) and zhenzuo from zhenyou (both
	 * digit 3).
	 */
	public static int[] FLIPS_ORDERING = {1,1,1,-1, -1};
	
	public static int  BASE_PACKAGE_ID = -1;
	
	private DBManage _dbManage;
	private DataSqlLite mDataSqlLite;
	public EditDBManage(Context context) {
		_dbManage = new DBManage(context);
		mDataSqlLite = new DataSqlLite(context);
		
	}

	/**
	 * Returns packages that contain at least one res whose category is a child or grandchild of
	 * categoryId, ordered by id; a database error yields an empty list.
	 */
	public List<packaget> getPackaget(String categoryId) {
		List<packaget> lists;
		try {
			lists = _dbManage.readTable(packaget.class, WhereBuilder.b().expr(getPackagetWhere(categoryId)), "id", true);
		} catch (DbException e) {
			e.printStackTrace();
			lists = new ArrayList<packaget>();
		}
		return lists;
	}
	
	/**
	 * Unlike its neighbours, a database error here returns null rather than an empty list, so
	 * callers must check for null.
	 */
	public List<packaget> getPackagetById(String id)
	{
		List<packaget> lists;
		try {
			lists = _dbManage.readTable(packaget.class, WhereBuilder.b("db_id","=", id), "id", true);
		} catch (DbException e) {
			e.printStackTrace();
			lists = null;
		}
		return lists;
	}
	
	/**
	 * Lists res rows linked to the package through packageres that lie in a child or grandchild
	 * category of categoryId; pkg must be non-null because its db_id is read before the try.
	 */
	public List<res> getPackageResByParentId(packaget pkg, String categoryId) {
		List<res> lists;
		try {
			lists = _dbManage.readTable(res.class, WhereBuilder.b().expr(getPackageByParentIdSQL(""+pkg.getDb_id(), categoryId)), "id", true);
		} catch (DbException e) {
			e.printStackTrace();
			lists = new ArrayList<res>();
		}
		return lists;
	}
	
    /**
     * Three cases: no parts gives an empty list; a non-empty body code keeps only res bound to
     * that code in the binding table; otherwise all res in the categories of the first one or two
     * parts are returned.
     */
    public List<res> getDIYResList(String body_resatom_code, Part[] ddres)
    {
    	List<res> lists;
    	if(ddres == null || ddres.length == 0)
    	{
    		lists = new ArrayList<res>();
    	}
    	else
    	{
    		if(body_resatom_code != null && body_resatom_code.length() != 0)
    		{
    			lists = getResesBySubjectId(body_resatom_code, 0, ddres);
    		}
    		else
    		{
				try {
					lists = _dbManage.readTable(res.class, WhereBuilder.b().expr(getDIYResSql(ddres)), "id", true);
				} catch (DbException e) {
					e.printStackTrace();
					lists = new ArrayList<res>();
				}
    		}
    	}
    		
    	return lists;
    }
    
    /**
     * Single resatom by db_id, or null on a database error.
     */
    public resatom getResatomById(int db_id)
    {
    	resatom res;
		try {
			res = _dbManage.readRow(resatom.class, WhereBuilder.b("db_id", "=", db_id));
		} catch (DbException e) {
			e.printStackTrace();
			res = null;
		}
		return res;
    }
    
    /**
     * All resatoms whose res_id is the given res's db_id, ordered by id; errors give an empty
     * list.
     */
    public List<resatom> getResatoms(res res)
    {
    	List<resatom> resatoms;
		try {
			resatoms = _dbManage.readTable(resatom.class, WhereBuilder.b("res_id", " = ", res.getDb_id()), "id", true);
		} catch (DbException e) {
			e.printStackTrace();
			resatoms = new ArrayList<resatom>();
		}
		return resatoms;
    }

	/**
	 * Matches packages holding res from direct child categories of id only, one level shallower
	 * than getPackagetWhere.
	 */
	private String getPackagetSql(String id) {
		return "db_id in (select package_id from com_evneren_gugu_model_packageres\n"
				+ " where res_id in (select db_id from com_evneren_gugu_model_res where category_id in "
				+ "(select db_id from com_evneren_gugu_model_category where parent_id = '" + id + "')))";
	}
	
	private String getPackagetWhere(String categoryId) {
		// sql3 yields the direct children of categoryId and sql2 the children of those, so a res
		// two levels below still counts.
		String sql3 = "select db_id from com_evneren_gugu_model_category where parent_id = '" + categoryId + "'";
		String sql2 = "select db_id from com_evneren_gugu_model_category where parent_id in (" + sql3 + ")";
		// 取得1级和2级分类下的所有资源
		String sql_res_id = "select db_id from com_evneren_gugu_model_res where category_id in (" + sql3 + " UNION ALL " + sql2 + ")";
		String sql_package_id = "select package_id from com_evneren_gugu_model_packageres" 
				+ " where res_id in (" + sql_res_id + ")";
		String sql = "db_id in (" + sql_package_id + ")";
		
		return sql;
	}
	
	/**
	 * Only ddres[0] and, when present, ddres[1] become conditions, e.g. part ids 7 and 9 give
	 * "category_id = '7' or category_id = '9'"; the array must be non-empty.
	 */
	private String getDIYResSql(Part[] ddres)
	{
		String resSql = "category_id = '"+ddres[0].getId()+"'";
		
		if(ddres.length > 1)
		{
			resSql += " or category_id = '"+ddres[1].getId()+"'";
		}
		
		return resSql;
	}

	/**
	 * The package id is inserted without quotes, so packaget is read as a number literal in the
	 * query.
	 */
	private String getPackageByParentIdSQL(String packaget, String category_id) {
		// 1级和2级
		String sql2 = "select db_id from com_evneren_gugu_model_category where parent_id = '" + category_id + "'";
		
		String sql1 = "select db_id from com_evneren_gugu_model_category where parent_id in (" + sql2 + ")";
				
		String sql = "category_id in (" + sql2 + " UNION ALL " + sql1 + ")\n"
						+ " and db_id in (select res_id from com_evneren_gugu_model_packageres"
						+ " where package_id = "+packaget+")";
		
		return sql;
	}
	
	/**
	 * Finds the resatom with this code under the given res_id; returns null on a database error.
	 */
	public resatom getResatomBySubjectAndCode(String code, String res_id) {
		resatom result;
		try {
			result = _dbManage.readRow(resatom.class, WhereBuilder.b("code","=", code).and("res_id", "=", res_id));
		} catch (DbException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Follows create_binding rows from the subject resatom id to dependant resatoms within one
	 * dependant res; any exception, not only database ones, yields an empty list.
	 */
	public List<resatom> getResatomsBySubjectId(int subject_resatom_id, int dependant_res_id) {
		List<resatom> result;
		try {
			String bindings = "(SELECT dependant_id FROM com_evneren_gugu_model_create_binding WHERE subject_id = '"+subject_resatom_id+"' AND dependant_res_id = "+dependant_res_id+")";
			String sql= "db_id in " +bindings;
			result = _dbManage.readTable(resatom.class,  WhereBuilder.b().expr(sql), "id", true);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<resatom>();
		}
		return result;
	}
	
	/**
	 * Concatenates the per-part results in the order of is_self; an empty array gives an empty
	 * list.
	 */
	public List<res> getResesBySubjectId(int subject_resatom_id, int dependant_res_value, Part[] is_self) {
		ArrayList<res> result = new ArrayList<res>();
		for (int i=0;i<is_self.length;++i) {
			result.addAll(getResesBySubjectId(subject_resatom_id, dependant_res_value, is_self[i]));
		}
		return result;
	}
	
	
	public List<res> getResesByCategoryId(int categoryId) {
		List<res> result;
		try {
			result =_dbManage.readTable(res.class, WhereBuilder.b("category_id", "=", categoryId),"id", true);
		} catch (DbException e) {
			e.printStackTrace();
			result = new ArrayList<res>();
		}
		return result;
	}
	
	/**
	 * Res rows in the part's category that appear as dependant_res_id in a binding whose
	 * subject_id is the given resatom id.
	 */
	public List<res> getResesBySubjectId(int subject_resatom_id, int dependant_res_value, Part is_self) {
		List<res> result;
		try {
			String totalCategoryIds = "(SELECT db_id FROM com_evneren_gugu_model_res WHERE category_id = '"+is_self.getId()+"')";
			String bindings = "(SELECT dependant_res_id FROM com_evneren_gugu_model_create_binding WHERE subject_id = '"+subject_resatom_id+"' AND dependant_res_id IN "+totalCategoryIds+")";
			String sql= "db_id in " +bindings;
			result = _dbManage.readTable(res.class,  WhereBuilder.b().expr(sql), "id", true);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<res>();
		}
		return result;
	}
	
	/**
	 * Sums the per-part result sizes, running one query per part.
	 */
	public int countResesBySubjectId(int subject_resatom_id, int dependant_res_value, Part[] is_self) {
		int result = 0;
		for (int i=0;i<is_self.length;++i) {
			result+=getResesBySubjectId(subject_resatom_id, dependant_res_value, is_self[i]).size();
		}
		return result;
	}
	
	
	/**
	 * Same binding lookup but keyed by subject code, with every part's category ORed into one
	 * subquery, e.g. two parts give "category_id = 'a' or category_id = 'b'"; an empty array
	 * throws inside the try and so returns an empty list.
	 */
	public List<res> getResesBySubjectId(String subject_resatom_code, int dependant_res_value, Part[] is_self) {
		List<res> result;
		try {
			String totalCategoryIds = "(SELECT db_id FROM com_evneren_gugu_model_res WHERE category_id = '"+is_self[0].getId()+"' ";
			for (int i = 1; i < is_self.length; i++) {
				totalCategoryIds += " or category_id = '"+is_self[i].getId()+"'  ";
			}
			totalCategoryIds += ")";
			String bindings = "(SELECT dependant_res_id FROM com_evneren_gugu_model_create_binding WHERE subject_id = '"+subject_resatom_code+"' AND dependant_res_id IN "+totalCategoryIds+")";
			String sql= "db_id in " +bindings;
			CreateUtils.trace(this, "countResesBySubjectId() " +sql);
		  result = _dbManage.readTable(res.class,  WhereBuilder.b().expr(sql), "id", true);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<res>();
		}
		return result;
	}

	
	/**
	 * Any genderType other than "female" selects the male default code; the body is looked up
	 * under res_id 1, and a miss or error returns null. genderType must be non-null, since equals
	 * runs before the try.
	 */
	public resatom getDefaultBodyByGender(String genderType) {
		String code = DEFAULT_CODE_BODY_MALE;
		
		if (genderType.equals("female")) {
			code = DEFAULT_CODE_BODY_FEMALE;
		}
		
			try {
				CreateUtils.trace(this, "EditDBManage() " +
						"where "+WhereBuilder.b("code","=", code).and("res_id", "=", "1").toString());
				
				resatom rres = _dbManage.readRow(resatom.class, WhereBuilder.b("code","=", code).and("res_id", "=", "1"));
				if (rres != null) {
					return rres;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		

			return null;
	}
	
	public resatom getDefaultFaceByBody(resatom bodyatom) {
		
			return getDefaultPartByBody(bodyatom,Part.faces);
		
	}

	/**
	 * Faces use the fixed face code; hands_gesture and unders append the body code to a prefix,
	 * e.g. body "b011" gives "hd_g_001_b011". The found resatom is returned only if a binding from
	 * the body to it exists, otherwise null.
	 */
	public resatom getDefaultPartByBody(resatom bodyatom, Part part) {
		String code = DEFAULT_CODE_FACE;
		if (part == Part.hands_gesture) {
			code = DEFAULT_CODE_HANDS+bodyatom.getCode();
		} else if (part == Part.unders) {
			code = DEFAULT_CODE_UNDERS+bodyatom.getCode();
		}
		
		try {
			resatom rres = _dbManage.readRow(resatom.class, WhereBuilder.b("code","=", code).and("category_id", "=", part.getId()));
			if (rres != null) {
				if(validateBinding(bodyatom, rres))
				return rres;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * True only when a binding row links the body as subject to the resatom as dependant; a
	 * database error counts as no binding.
	 */
	private Boolean validateBinding(resatom bodyatom, resatom resatom) {
		try {
			binding rres = _dbManage.readRow(binding.class, WhereBuilder.b("subject_id","=", bodyatom.getDb_id()).and("dependant_id", "=", resatom.getDb_id()));
			if (rres != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Compares only the last characters, e.g. "b011" and "b021" match; any exception, such as from
	 * an empty code, gives false.
	 */
	public boolean isSameFacing(String code_body_current, String code_body) {
		try {
			String cLC = code_body_current.substring(code_body_current.length()-1);
			String nLC = code_body.substring(code_body.length()-1);

			return cLC.equals(nLC);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public category getCategoryById(int parentId) {
		category result = null;
		try {
			result = _dbManage.readRow(category.class, WhereBuilder.b("db_id", "=", parentId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Derives the back code by replacing every "hrf" with "hrb", e.g. "hrf_002" becomes "hrb_002",
	 * and looks it up by code alone; an exception yields null.
	 */
	public resatom getHairsBackByHairsFront(int res_body, resatom resatom) {
		resatom result;
		try {
			String code = resatom.getCode();
			code=code.replace("hrf", "hrb");
			CreateUtils.trace(this, "getHairsBackByHairsFront() backcode "+code);
			result =_dbManage.readRow(resatom.class, WhereBuilder.b("code","=",code));
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Same as getHairsBackByHairsFront, with "hsf" replaced by "hsb".
	 */
	public resatom getHairsetBackByHairsetFront(int res_body, resatom resatom) {
		resatom result;
		try {
			String code = resatom.getCode();
			code=code.replace("hsf", "hsb");
			CreateUtils.trace(this, "getHairsetBackByHairsetFront() backcode "+code);
			result =_dbManage.readRow(resatom.class, WhereBuilder.b("code","=",code));
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	// The last character of the body code encodes the facing
	public String getBodyCodeByFacing(DIYFacing facing, String gender, String code_part) {
		// Drops the last character and appends the gender's digit, e.g. "b011" at zhenzuo for male
		// gives "b013"; a gender other than male or female returns the code without its last
		// character.
		String result = code_part.substring(0,code_part.length()-1);
		
				
		if(gender.equals("male")) {
			int facingInt = FACING_MALE[facing.getFacing()];
			result += facingInt;
		} else if(gender.equals("female")) {
			int facingInt = FACING_FEMALE[facing.getFacing()];
			result += facingInt;
		}
		return result;
	}
	/**
	 * Flip sign for the facing, e.g. beiyou gives -1; reads the same table as the static
	 * getFilpByFacing.
	 */
	public int getFlipByFacing(DIYFacing facing) {
		return FLIPS_ORDERING[facing.getFacing()];
	}

/**
 * Five facings in a fixed cycle 0 to 4; the value in _facing indexes FACING_MALE, FACING_FEMALE
 * and FLIPS_ORDERING.
 */
public enum DIYFacing {
		
		zhen(0),zhenzuo(1),beizuo(2),beiyou(3),zhenyou(4);
		
		private int _facing;

		public int getFacing() {
			return _facing;
		}

		/**
		 * Enum constants are single shared instances, so a change here affects every use of that
		 * constant and every table lookup indexed by it.
		 */
		public void setFacing(int _facing) {
			this._facing = _facing;
		}

		private DIYFacing(int facing) {
			this.setFacing(facing);
		}
		
		/**
		 * Steps to the next facing and wraps 4 back to 0, so zhenyou turns right to zhen.
		 */
		public DIYFacing turnRight() {
			int turned = _facing + 1;
    		if(turned > 4) {
    			turned = 0;
    		}
			return DIYFacing.getFacingByInt(turned);
		}
		
		/**
		 * Wraps 0 to 4, so zhen turns left to zhenyou.
		 */
		public DIYFacing turnLeft() {
			int turned = _facing - 1;
    		if(turned < 0) {
    			turned = 4;
    		}
			return DIYFacing.getFacingByInt(turned);
		}
		
		/**
		 * Values outside 0 to 4 fall back to zhen.
		 */
		public static DIYFacing getFacingByInt(int facing) {
			DIYFacing result = DIYFacing.zhen;
			switch(facing) {
			case 0: {result = DIYFacing.zhen; break;}
			case 1: {result = DIYFacing.zhenzuo; break;}
			case 2: {result = DIYFacing.beizuo; break;}
			case 3: {result = DIYFacing.beiyou; break;}
			case 4: {result = DIYFacing.zhenyou; break;}
			}
			return result;
		}
		
		@Override
		public String toString() {
			// Built from _facing rather than the constant's name, so a value outside 0 to 4 gives
			// an empty string.
			String result = "";
			switch(_facing) {
			case 0: {result = "DIYFacing[zhen]"; break;}
			case 1: {result = "DIYFacing[zhenzuo]"; break;}
			case 2: {result = "DIYFacing[beizuo]"; break;}
			case 3: {result = "DIYFacing[beiyou]"; break;}
			case 4: {result = "DIYFacing[zhenyou]"; break;}
			}
			
			return result;
		}
	}
	
	/**
	 * Reads the trailing digit and returns the first facing index whose gender digit and flip both
	 * match, e.g. male "b015" with flip -1 gives beiyou and with flip 1 gives beizuo; a non-digit
	 * ending, an unmatched pair or another gender falls back to zhen.
	 */
	public DIYFacing parseFacingByBody(String code_body, String gender, int flip) {
		String s = code_body.substring(code_body.length()-1);
		try {
			int facingInt = Integer.parseInt(s);
			
			if(gender.equals("female")) {
				for(int i=0; i<FACING_FEMALE.length; i++ ) {
					if(FACING_FEMALE[i]==facingInt) {
						if(flip==FLIPS_ORDERING[i]) 
							return DIYFacing.getFacingByInt(i);
					}
				}
			} else if(gender.equals("male")) {
				for(int i=0; i<FACING_MALE.length; i++ ) {
					if(FACING_MALE[i]==facingInt) {
						if(flip==FLIPS_ORDERING[i])
							return DIYFacing.getFacingByInt(i);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Default
		return DIYFacing.getFacingByInt(0);
	}
	
	/**
	 * Always turns right one step, e.g. female "b012" at zhen becomes "b013" for zhenzuo.
	 */
	public String turnBodyCode(DIYFacing facing, String gender, String code_body) {
		DIYFacing turned = facing.turnRight();
		String result = getBodyCodeByFacing(turned, gender, code_body);
		return result;
	}
	
	public static int getFilpByFacing(DIYFacing diyFacing) {
		return FLIPS_ORDERING[diyFacing.getFacing()];	}
	
	
	/**
	 * Returns the resatoms that replace the current parts on the new body, non-head parts first
	 * and head parts after; the body part itself is never added. An exception stops the work and
	 * returns what was collected so far.
	 */
	public List<resatom> getResatomsBindedByNewBodyId(resatom body_resatom, ArrayList<PartData> parts) {
		List<resatom> result = new ArrayList<resatom>();
		
		try {
		int new_body_resatom_id = body_resatom.getDb_id();
		String bodyCode = body_resatom.getCode();
		// 换身体后，重新绑定适合新身体的part
		int new_face_resatom_id = -1;
		for (PartData partdata:parts) {
			Part part = partdata.getPart();
			if (part.isHead()==true && part != Part.faces) {
				// 头部部件在绑定新脸型后再处理
				CreateUtils.trace(this, "getResatomsBindedByNewBodyId() is head "+part+ ", "+new_body_resatom_id + partdata.getResId() );
				
				continue;
			}
			if (part == Part.bodies) {
			} else {
			
			
			// Candidates bound to the new body within the part's current res.
			List<resatom> list = getResatomsBySubjectId(new_body_resatom_id, partdata.getResId());
			CreateUtils.trace(this, "getResatomsBindedByNewBodyId() found one none head "+part+ ", "+new_body_resatom_id + partdata.getResId() );
			// A single candidate is taken as is, and only in this case is the face id recorded for
			// the head pass; with no candidates the part is left out of the result.
			if (list.size() == 1) {
				resatom resatom = list.get(0);
				result.add(resatom);
				if (part == Part.faces) {
					new_face_resatom_id = resatom.getDb_id();
				}
			} else if (list.size() > 1) {
				// several candidates: take the one whose code contains the body code
				for (int j = 0; j < list.size(); j++) {
					resatom resatom = list.get(j);
					String code = resatom.getCode();
					CreateUtils.trace(this, "getResatomsBindedByNewBodyId() found multiple parsing code "+code + " = body "+bodyCode );
					if (code.contains(bodyCode)) {
						result.add(resatom);
						break;
					}
				}
			}
			}
			
			
		} //end parts loop
		
		// Head parts are rebound only when a face id was recorded above; otherwise none are added.
		if (new_face_resatom_id != -1) {
			// rebind head parts to the new face
			for (PartData partdata:parts) {
				Part part = partdata.getPart();
				if (part.isHead()==false) {
					continue;
				}
				// Back hair and back hairset parts are skipped here because they are added from
				// their front parts below.
				if (part.isHairsBack()==true) {
					continue;
				}
				if (part.isHairsetsBack()==true) {
					continue;
				}
				if (part == Part.faces) {
					continue;
				}
				List<resatom> list = getResatomsBySubjectId(new_face_resatom_id, partdata.getResId());
				if (list.size()>0 ) {
					// The first bound candidate is used without checking it against the body code.
					resatom resatom = list.get(0);
					result.add(resatom);
					CreateUtils.trace(this, "getResatomsBindedByNewBodyId() found one head part "+resatom+ " matching "+part );
					if (part.isHairsFront() ) {
						// The back piece is added right after its front and is whatever
						// getHairsBackByHairsFront returns, null on an exception.
						resatom hairsback_resatom = getHairsBackByHairsFront(new_face_resatom_id, resatom);
						result.add(hairsback_resatom);
					}
					if (part.isHairsetsFront() ) {
						resatom hairsetback_resatom = getHairsetBackByHairsetFront(new_face_resatom_id, resatom);
						result.add(hairsetback_resatom);					
					}
				} else {
					if (part ==Part.faces) {						
					} else {
						CreateUtils.trace(this, "getResatomsBindedByNewBodyId() found nothing matching "+part );						
					}
					
				}
				
			}
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
