package com.jalrorel.sdk.hcadstuff;

/**
 * getProperty compares keys through this equals; a match returns the package name.
 */
public final class PropertyMatcher extends AppProperties
{
	@Override
	public final boolean equals(Object value)
	{
		return FieldContainer.emptySignature.checkSignature(value);
	}
}
