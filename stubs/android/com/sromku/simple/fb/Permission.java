// Stand-in for SimpleFacebook's Permission (Facebook sign-in, not rebuilt).
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
