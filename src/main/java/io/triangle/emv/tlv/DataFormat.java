package io.triangle.emv.tlv;

/**
 * Encoding of a data element's value, as given by its definition.
 */
public enum DataFormat {
	// Alphabetic characters, A-Z and a-z.
	Alphabetic,
	// Alphabetic and numeric characters.
	AlphaNumeric,
	// Alphanumeric and special characters.
	AlphaNumericSpecial,
	// Unformatted and unencoded data. Normally used to describe the data type
	// of a file being transferred.
	Binary,
	// Decimal digits are always packed into one 4-bit half byte as 0 to 9. The hexadecimal values 'A' to 'F' are not allowed.
	CompressedNumeric,
	// Numeric characters represented by unsigned-packed values.
	// Each byte in the data element therefore represents two digits,
	// with the right-most digit in the right nibble. Numeric values
	// must be right justified with leading (unsent) nibbles padded
	// with zeroes.
	Numeric,
	// This format can be Alphabetic, AlphaNumeric or
	// AlphaNumericSpecial, depending on the specific payment system.
	Variable,
	// This format should never be used without additional definition.
	Unspecified
}
