<FIELD id="<?ID?>" name="<?Name?>" widget="TEXT" template="<?template?>" SIZE="<?FieldSize?>" MAXLENGTH="<?FieldMaxLength?>" label="<?FieldLabel?>" decorator="<?FieldDecorator?>">
	<INSERT is_readonly="<?FieldInsertReadOnly?>" is_visible="<?FieldInsertVisible?>" is_mandatory="<?FieldInsertMandatory?>"/>
	<UPDATE is_readonly="<?FieldUpdateReadOnly?>" is_visible="<?FieldUpdateVisible?>" is_mandatory="<?FieldUpdateMandatory?>"/>
</FIELD>
