/*
 * Holds a special effect's type and particle strings, with a clone that copies both into a new
 * instance.
 */
package com.evneren.gugu.modules.create.models.json;

public class SpecialEffectJson{
	/**
	 * 特殊效果的类型
	 */
	private String type;
	
	/**
	 * 特殊效果的样式
	 */
	private String particle;
	
	public SpecialEffectJson(){
		
	}
	
	public String getType() {
		return type;
	}

	public void setType(String t) {
		this.type = t;
	}

	public String getParticle() {
		return particle;
	}

	public void setParticle(String p) {
		this.particle = p;
	}
	
	/**
	* 复制对象
	* 
	* @return SpecialEffectJson 对象
	*/
	@Override
	public SpecialEffectJson clone() {
		// Copies the two string references; strings are immutable, so either object can later be
		// changed without affecting the other.
		SpecialEffectJson effect = new SpecialEffectJson();
		effect.setParticle(this.getParticle());
		effect.setType(this.getType());
		return effect;
	}
}
