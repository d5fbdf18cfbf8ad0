<?xml version="1.0" encoding="UTF-8"?>
<!--
  Makes BREBootStrap.xml, the bootstrap file that com.pelsavia.infr.admin.MetaCfg
  reads, from the setup wizard's parameters. The input document is not used.
  The password comes in PasswordCodec form; the name comes XML-escaped already.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

    <xsl:param name="url"/>
    <xsl:param name="username"/>
    <xsl:param name="password"/>
    <xsl:param name="groupid"/>
    <xsl:param name="version"/>
    <xsl:param name="name"/>
    <xsl:param name="logdir"/>

    <xsl:template match="/">
        <BREBootStrap version="{$version}">
            <Database>
                <URL><xsl:value-of select="$url"/></URL>
                <UserName><xsl:value-of select="$username"/></UserName>
                <Password><xsl:value-of select="$password"/></Password>
                <PublicGroupId><xsl:value-of select="$groupid"/></PublicGroupId>
            </Database>
            <ConfigurationName><xsl:value-of select="$name" disable-output-escaping="yes"/></ConfigurationName>
            <LogDir><xsl:value-of select="$logdir"/></LogDir>
        </BREBootStrap>
    </xsl:template>
</xsl:stylesheet>
