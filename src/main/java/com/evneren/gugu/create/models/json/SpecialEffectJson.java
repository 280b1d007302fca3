/*
 * Carries a special effect's type and particle strings. clone builds a new instance holding the
 * same two String references, which is enough because Strings are immutable.
 */
package com.evneren.gugu.create.models.json;

public class SpecialEffectJson {

	private String type;
	private String particle;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getParticle() {
		return particle;
	}
	public void setParticle(String particle) {
		this.particle = particle;
	}

	@Override
	public SpecialEffectJson clone() {
		SpecialEffectJson specialEffect = new SpecialEffectJson();
		specialEffect.setParticle(getParticle());
		specialEffect.setType(getType());
		
		return specialEffect;
	}

}
