/*
 * Models one block of a comic: its order, type, text and image fields, and a JSON array of
 * entities, with background resolution of character entities. The constructor picks the height and
 * whether an entity array exists. BlockJsonSerializer and BlockJsonDeserializer map the object to
 * and from JSON, and clone copies it through JSONHelper. initCharacterInfo walks the entities on a
 * pool thread, replaces character entries with data fetched through QDIYDataManager, and passes
 * the finished array to a callback once every entry is accounted for.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;

public class BlockJson {
	private int order = 0;

	private String type = BLOCK_TYPE;

	private String content;

	private String url;

	private SpecialEffectJson special_effect;

	private JsonArray entities;

	private JsonElement bg;

	private JsonElement fg;

	private String block_filename;

	/**
	 * Default 400; the constructors set 400 for a normal block and 800 for a big one.
	 */
	private float block_height = 400.0F;

	/**
	 * The default "-1" marks a block whose parent is the root.
	 */
	private String parentKey = "-1";		// 父类key, 父类为root时为-1

	private String key;

	public static final String BLOCK_TYPE = "block";

	public final static String BLOCK_STORYBOARD = "block_storyboard";

	@Override
	public BlockJson clone() {
		JsonElement json = JSONHelper.toJsonTree(this);
		return JSONHelper.fromJson(json, BlockJson.class);
	}

	/**
	 * 创建BlockJson
	 *
	 * @param type 类型
	 */
	public BlockJson(String type, boolean isBigBlock) {
		this.type = type;
		// Only the plain block and storyboard types get an empty entities array; any other type
		// leaves it null until setEntities is called.
		if(BLOCK_TYPE.equals(this.type) || BLOCK_STORYBOARD.equals(this.type)) {
            this.entities = new JsonArray();
        }
		// Big blocks are twice the normal height, 800 against 400.
		if(isBigBlock){
			this.block_height = 800.0F;
		} else {
			this.block_height = 400.0F;
		}
	}

	/**
	 * 创建BlockJson
	 */
	public BlockJson(boolean isBigBlock) {
		// Delegates with the plain block type, so entities starts as an empty array.
		this(BLOCK_TYPE, isBigBlock);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int o) {
		this.order = o;
	}

	public String getType() {
		return type;
	}

	public void setType(String t) {
		this.type = t;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String c) {
		content = c;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String u) {
		this.url = u;
	}

	public SpecialEffectJson getSpecialEffect() {
		return this.special_effect;
	}

	public void setSpecialEffect(SpecialEffectJson s) {
		this.special_effect = s;
	}

	public JsonArray getEntities() {
		return entities;
	}

	public void setEntities(JsonArray e) {
		entities = e;
	}

	public JsonElement getBg() {
		return bg;
	}

	public void setBg(JsonElement b) {
		bg = b;
	}

	public JsonElement getFg() {
		return fg;
	}

	public void setFg(JsonElement f) {
		fg = f;
	}

	public String getBlockFilename() {
		return block_filename;
	}

	public void setBlockFilename(String b) {
		this.block_filename = b;
	}

	/**
	 * 设置分镜高度
	 *
	 * @param blockHeight
	 *            高度
	 */
	public void setBlockHeight(float blockHeight) {
		this.block_height = blockHeight;
	}

	public float getBlockHeight(){
		return this.block_height;
	}

	/**
	 * 获取父类key
	 *
	 * @return 父类key，父类为root时为-1
	 */
	public String getParentKey() {
		return parentKey;
	}

	/**
	 * 设置父类key
	 *
	 * @param parentKey 父类key
	 */
	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	/**
	 * 获取key
	 *
	 * @return 此block key
	 */
	public String getKey() {
		return key;
	}


	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return "BlockJson[" + type + "," + order + "," + block_filename + "]";
	}

	/**
	 * 得到seJson中Character的相关信息；进行了异步处理
	 * @param mCallBack
	 */
	public void initCharacterInfo(final Size scaledBounds,final QDIYDataManager manager, final BlockJsonCharacterInfoCallBack mCallBack){
		// The whole walk runs as a pool task, so this method returns without waiting for any
		// result.
		ThreadPoolUtil.getInstatnce().execute(new Runnable() {
			@Override
			public void run() {
				final JsonArray jsonArray = new JsonArray();
				// With entities null or empty the loop is skipped and the callback is never
				// invoked.
				if(entities!=null&&entities.size()>0){
					// A one-element array lets the anonymous callbacks increment the failure
					// count, because captured locals must be effectively final.
					final int[] failCount = {0};
					
					for (int i = 0; i < entities.size(); i++) {
						// Every entity needs db_id and type keys; these trace calls and the check
						// below read both and throw if either is missing.
						CreateUtils.trace(this,"id=="+ entities.get(i).getAsJsonObject().get("db_id").getAsInt());
						CreateUtils.trace(this,"character==" + "character".equals(entities.get(i).getAsJsonObject().get( "type").getAsString()));
						CreateUtils.trace(this,"entities.get(i)==" + entities.get(i));
						// An entity is fetched through the manager only when its type is
						// "character" and spdiy is absent or false; everything else is copied as
						// it is.
						if("character".equals(entities.get(i).getAsJsonObject().get("type").getAsString()) && (entities.get(i).getAsJsonObject().get("spdiy")==null || !entities.get(i).getAsJsonObject().get("spdiy").getAsBoolean()) ){//角色
							manager.getQDIYCharacter(entities.get(i).getAsJsonObject().get( "db_id").getAsString(), null, entities.get(i), new QDIYDataManager.IGetQDIYCharacter() {
								
								@Override
								public void onGetQCharacterSuccess(CharacterData characterData) {
									// Adjusts the character against scaledBounds before converting
									// it with the same bounds.
									characterData.offsetBack(scaledBounds);
									jsonArray.add(characterData.toJSON(scaledBounds));
									CreateUtils.trace(BlockJson.this, "jsonArray==" + jsonArray.size());
									// Fires once added plus failed entries equal the entity count,
									// e.g. three entities with one copied, one resolved and one
									// failed give 2 + 1 = 3 when the last of them arrives.
									if(jsonArray.size()+failCount[0]==entities.size()&&mCallBack!=null){
										mCallBack.getCallCharacterInfos(jsonArray);
									}
								}
								
								@Override
								public void onGetQCharacterFail(String message) {
									// A failed character is left out of the result but counted, so
									// the completion check can still be reached.
									failCount[0]++;
									if(jsonArray.size()+failCount[0]==entities.size()&&mCallBack!=null){
										mCallBack.getCallCharacterInfos(jsonArray);
									}
								}
							});
						}else{
							// Entries are appended as they finish, so the result's order can
							// differ from entities when a character lookup completes later.
							jsonArray.add(entities.get(i));
							if(jsonArray.size()+failCount[0]==entities.size()&&mCallBack!=null){
								mCallBack.getCallCharacterInfos(jsonArray);
							}
						}
					}
				}
				CreateUtils.trace(BlockJson.this, "jsonArray=s="+jsonArray.size());
			}
		});
	}
	
	/**
	 * Receives the assembled entities array from initCharacterInfo.
	 */
	public interface BlockJsonCharacterInfoCallBack{
		void getCallCharacterInfos(JsonArray infos);
	}
}
